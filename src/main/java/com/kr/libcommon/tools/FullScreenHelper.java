/*
 * Window helpers for full-screen games: one measures the current activity's display cutout, and
 * the other lays a window over the whole screen with the status and navigation bars hidden.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public class FullScreenHelper {

    /**
     * The notch's height from the current activity's display cutout, 0 when there is none.
     */
    public static int getNotchHeight() {
        Activity activity = ApplicationHelper.getCurrentActivity();
        if (ContextUtil.checkActivityDead(activity)) {
            return 0;
        }
        // Root insets are null while the decor view is not attached, and that case also gives 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Takes the largest safe inset on any side, so the answer holds in either orientation: a
        // top notch of 80 px with the other sides at 0 gives 80, and the same notch turned to the
        // left edge also gives 80.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    /**
     * Lays the window out over the whole screen, cutout included, with the system bars hidden.
     */
    public static void setFullScreen(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
