/*
 * Picks a font size from the larger screen side at 5 units per 320, with a floor of 15. For
 * example, 1080x1920 gives 5*1920/320 = 30.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

public class TextFontHelper {
    private static final String TAG = TextFontHelper.class.getSimpleName();

    public static int adjustFontSize(int screenWidth, int screenHeight) {
        int fontSize = 0;

        screenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
        fontSize = (int) (5f * screenWidth / 320);
        fontSize = fontSize >= 15 ? fontSize : 15;

        return fontSize;
    }

}
