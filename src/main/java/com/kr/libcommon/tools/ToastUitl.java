/*
 * Shows toast messages from any thread by posting their creation to the UI thread through
 * ThreadManager. Each call cancels the toast held in the shared static field, then builds a new
 * centered one from the kr_toast_tips layout, with text in the FontManager typeface. When a live
 * activity is in landscape, the toast is shifted sideways by half the notch height and half the
 * navigation bar height. The public show methods differ only in where the text comes from and in
 * the duration they pass.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.manager.FontManager;

public class ToastUitl {
    private static final String TAG = "ToastUitl";
    /**
     * Holds the most recent toast so the next call can cancel it. Only initToast reads or writes
     * it, and that runs on the UI thread.
     */
    private static Toast mToast;

    /**
     * Cancels the previous toast and computes a horizontal offset from the screen rotation. It
     * then inflates the custom view, sets the text on it and returns the toast without showing it.
     */
    private static Toast initToast(CharSequence trips, int duration) {
        try {
            if (mToast != null) {
                mToast.cancel();
            }
        } catch (Exception e) {
            // 取消上一个Toast失败时忽略
        }

        int gravityX = 0;

        int notchHeight = FullScreenHelper.getNotchHeight();
        // Half the notch height is used as the sideways shift; with no notch it is 0, so only the
        // navigation bar adjusts the offset.
        int statusBarHeight = notchHeight > 0 ? notchHeight/2 : 0;
        int navigationBarHeightFix = 0;

        if (ScreenUtil.isHaveSoftNavigationBar()) {
            int navigationBarHeight = ScreenUtil.getNavigationBarHeight();
            if (navigationBarHeight > 0) {
                // Example: notch 80 and navigation bar 120 give a shift of 40 and a correction of
                // 60.
                navigationBarHeightFix = navigationBarHeight/2;
            }
        }

        Context context = AppGlobals.getApplication();
        Activity activity = ApplicationHelper.getCurrentActivity();
        // 当前Activity存活时优先使用Activity作为Context，并根据屏幕方向做水平偏移
        if (!ContextUtil.checkActivityDead(activity)) {
            // The activity replaces the application context here, so the toast and its layout use
            // the activity's resources and theme.
            context = activity;
            try {
                WindowManager manager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                int rotation = display.getRotation();
                CpLogger.d(TAG, "rotation:" + rotation);
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        break;
                    case Surface.ROTATION_90:
                        // With the values above, ROTATION_90 gives -40 + 60 = 20, and ROTATION_270
                        // gives -20.
                        gravityX = -statusBarHeight + navigationBarHeightFix;
                        break;
                    case Surface.ROTATION_270:
                        gravityX = statusBarHeight - navigationBarHeightFix;
                        break;
                }
            } catch (Exception e) {
                CpLogger.e(TAG, e.getMessage());
            }
        }

        // makeText supplies the default view and duration; when the custom layout inflates, that
        // view replaces the default below.
        mToast = Toast.makeText(context, trips, duration);
        mToast.setGravity(Gravity.CENTER, gravityX, 0);

        LayoutInflater inflate = LayoutInflater.from(context);
        int layoutId = ResourcesUtil.getLayoutId(context,"kr_toast_tips");
        View view = inflate.inflate(layoutId, null);
        if (view != null) {
            mToast.setView(view);
            TextView tvToast = view.findViewById(ResourcesUtil.getIdId(context, "tv_toast"));
            // Called before the null check because applyFont returns early itself when the
            // TextView is null.
            applyFont(tvToast);
            if (tvToast != null) {
                tvToast.setText(trips);
            }
        }

        return mToast;
    }

    /**
     * 设置加载字体
     */
    public static void applyFont(TextView v) {
        try {
            Typeface toastTypeFace = FontManager.getTypeface();
            if (toastTypeFace == null) {
                return;
            }
            if (v == null) {
                return;
            }
            v.setTypeface(toastTypeFace);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static void showShort(final CharSequence trips) {
        // Null or empty text returns without showing anything and without cancelling the current
        // toast.
        if (TextUtils.isEmpty(trips)) {
            return;
        }
        ThreadManager.runOnUiThread(() -> initToast(trips, Toast.LENGTH_SHORT).show());
    }

    public static void showShortByRes(final Context context, final String keyName) {
        int id = ResourcesUtil.getStringId(context, keyName);
        // The string id is looked up on the calling thread; the text is read and the toast is
        // built on the UI thread.
        ThreadManager.runOnUiThread(() -> initToast(context.getResources().getText(id), Toast.LENGTH_SHORT).show());
    }

    public static void showLongByRes(final Context context, final String keyName) {
        int id = ResourcesUtil.getStringId(context, keyName);
        ThreadManager.runOnUiThread(() -> initToast(context.getResources().getText(id), Toast.LENGTH_LONG).show());
    }

    public static void showShortByRes(String keyName) {
        showShortByRes(AppGlobals.getApplication(), keyName);
    }

    public static void show(CharSequence charSequence, int duration) {
        ThreadManager.runOnUiThread(() -> initToast(charSequence, duration).show());
    }
}
