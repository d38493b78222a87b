/*
 * On the main thread, the runnable finishes before runOnUiThread returns; from any other thread,
 * it is posted through CommonManager's main handler and runs later.
 */
package com.kr.libcommon.tools;

import android.os.Looper;

public class ThreadManager {

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            CommonManager.getInstance().getMainHandler().post(runnable);
        }
    }
}
