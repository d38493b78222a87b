/*
 * Registered once per Application, it listens to activity lifecycle events. Created activities
 * join a list of soft references and resumed ones become current, while destroyed ones and
 * already-cleared references leave the list. Pausing any activity is also forwarded to
 * KRWebViewDialogManager. All state is static, so every caller shares one view of the activities.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kr.libcommon.webview.KRWebViewDialogManager;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the live activities, and the current one, from the application's activity lifecycle.
 */
public class ApplicationHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Soft references let a tracked activity be collected under memory pressure, and copy-on-write
     * lets onActivityDestroyed remove entries while it iterates.
     */
    private static final List<SoftReference<Activity>> sActivityRefList = new CopyOnWriteArrayList<>();
    private static SoftReference<Activity> sCurrentActivity;
    private static Application sApplication;

    public static void register(Application application) {
        // Registering the same Application again is ignored, so events are not counted twice,
        // while a different Application gets a new listener.
        if (sApplication != application) {
            sApplication = application;
            application.registerActivityLifecycleCallbacks(new ApplicationHelper());
        }
    }

    public static List<SoftReference<Activity>> getActivityRefList() {
        return sActivityRefList;
    }

    public static Activity getCurrentActivity() {
        // Null if nothing was tracked, if the current activity was destroyed, or if its reference
        // was cleared.
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }

    /**
     * Adds an activity that was already open when tracking began.
     */
    public static void addActivity(Activity activity) {
        // There is no duplicate check, so an activity added here and then created again has two
        // entries, and both are removed when it is destroyed.
        sActivityRefList.add(new SoftReference<>(activity));
        sCurrentActivity = new SoftReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // After creation only resume changes the current activity, and pausing keeps it.
        sCurrentActivity = new SoftReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        KRWebViewDialogManager.onActivityPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (SoftReference<Activity> ref : sActivityRefList) {
            // Removes the entries for this activity together with any whose activity has already
            // been collected.
            if (ref.get() == null || ref.get() == activity) {
                sActivityRefList.remove(ref);
            }
        }
        if (getCurrentActivity() == activity) {
            sCurrentActivity = null;
        }
    }
}
