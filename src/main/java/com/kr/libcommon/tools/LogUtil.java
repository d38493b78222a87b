/*
 * Wrappers over android.util.Log; the calls without a tag use krsdk, and the Throwable form writes
 * the full stack trace at error level.
 */
package com.kr.libcommon.tools;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "krsdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * A message that is always written, whatever the log level.
     */
    public static void openLog(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
