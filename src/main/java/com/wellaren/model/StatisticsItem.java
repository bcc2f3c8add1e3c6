package com.wellaren.model;

/** One labelled row of the statistics card. */
public final class StatisticsItem {

    public String label;
    public String value;
}
