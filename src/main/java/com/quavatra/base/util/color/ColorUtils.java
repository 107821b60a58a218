package com.quavatra.base.util.color;

/**
 * Colour texts.
 */
public class ColorUtils {
    /** 0xFFE8505B -> "#E8505B" (alpha dropped). */
    public static String toHexString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
