/*
 * Converts between color strings and ints; toHexString drops alpha, so 0x80FF0000 gives #FF0000.
 */
package com.ha.whiteboardlib.util;

import android.graphics.Color;

public class ColorUtils {

    public static int toColor(String hexColor) {
        return Color.parseColor(hexColor);
    }

    public static String toHexString(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

}
