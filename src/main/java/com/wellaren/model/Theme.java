package com.wellaren.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's colours: PrimaryBgColor "DARK" or "LIGHT", ActionBarBgColor "#rrggbb". */
public final class Theme {

    public String PrimaryBgColor;
    public String ActionBarBgColor;

    public Theme(final JSONObject json) throws JSONException {
        PrimaryBgColor = json.getString("PrimaryBgColor");
        ActionBarBgColor = json.getString("ActionBarBgColor");
    }
}
