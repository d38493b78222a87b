/*
 * Tracks whether the app has any visible activity by counting activities that are started but not
 * yet stopped. The first start notifies the listener that the app came to the foreground. The stop
 * that brings the count back to zero notifies it that the app went to the background. The other
 * lifecycle callbacks do nothing, and a null listener turns both events into no-ops.
 */
package com.kr.libcommon.misc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities to report when the app moves between foreground and background.
 */
public class ForegroundCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Android starts the next activity before stopping the previous one, so moving from activity A
     * to activity B takes the count from 1 to 2 to 1 and fires no event.
     */
    private int activityStartCount = 0;
    private final OnAppStatusListener mOnAppStatusListener;

    public ForegroundCallback(OnAppStatusListener onAppStatusListener) {
        this.mOnAppStatusListener = onAppStatusListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartCount++;
        // The count equals 1 only when it has just risen from 0.
        if (activityStartCount == 1) {
            if (null != mOnAppStatusListener) {
                mOnAppStatusListener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStartCount--;
        // Only the last stop fires this: with two started activities, the first stop leaves 1 and
        // the second leaves 0.
        if (activityStartCount == 0) {

            if (null != mOnAppStatusListener) {
                mOnAppStatusListener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface OnAppStatusListener {
        void onBecameForeground();

        void onBecameBackground();
    }


}
