/*
 * Picks black or white text for a background by its weighted luminance.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * White for a dark background, black for a light one.
     */
    public static int getTextColor(int backgroundColor) {
        // For #FFEB3B: (0.299·255 + 0.587·235 + 0.114·59) / 255 ≈ 0.87 > 0.5, so the text is
        // black; a grey of 128 gives about 0.502, which is also black.
        double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
