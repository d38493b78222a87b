/*
 * Converts dp to whole pixels: 10 dp at density 2.75 is 27.5, which rounds to 28.
 */
package com.kr.libcommon.tools;

import com.kr.libcommon.global.AppGlobals;

public class PixUtils {

    public static int dp2px(float dp) {
        return Math.round(dp * AppGlobals.getApplication().getResources().getDisplayMetrics().density);
    }
}
