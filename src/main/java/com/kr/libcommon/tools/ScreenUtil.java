/*
 * Navigation bar facts for the current activity, read from its window insets and from the system's
 * navigation_bar_height dimension.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowInsets;

import com.kr.libcommon.global.AppGlobals;

public class ScreenUtil {

    /**
     * Whether the current activity's window shows a navigation bar.
     */
    public static boolean isHaveSoftNavigationBar() {
        Activity activity = ApplicationHelper.getCurrentActivity();
        if (ContextUtil.checkActivityDead(activity)) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Both checks must agree: the insets say the bar is visible and the system gives it a
        // positive height; a dead activity or an unattached view gives false.
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars())
                && getNavigationBarHeight() > 0;
    }

    public static int getNavigationBarHeight() {
        Resources resources = AppGlobals.getApplication().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
