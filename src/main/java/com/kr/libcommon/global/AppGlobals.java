/*
 * Static holder for the host Application: init sets it and KrPayServer reads it, and it is null
 * until init runs.
 */
package com.kr.libcommon.global;

import android.app.Application;

/**
 * Holds the host's Application, handed over by the SDK's start.
 */
public class AppGlobals {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
