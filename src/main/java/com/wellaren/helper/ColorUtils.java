package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** White or black, whichever reads on the given colour. */
    public static int getContrastColor(final int color) {
        final double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 127.5 ? Color.BLACK : Color.WHITE;
    }
}
