/*
 * Static holder of the typeface that FontHelper applies; while it is null, FontHelper leaves views
 * unchanged.
 */
package com.kr.libcommon.manager;

import android.graphics.Typeface;

/**
 * The typeface that the game sets for the SDK's texts; none means the system font.
 */
public class FontManager {

    private static Typeface sTypeface;

    public static Typeface getTypeface() {
        return sTypeface;
    }

    public static void setTypeface(Typeface typeface) {
        sTypeface = typeface;
    }
}
