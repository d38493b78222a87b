/*
 * Decides whether a context still belongs to a live activity, unwrapping context wrappers first.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtil {

    /**
     * True when there is no context, or when the context's activity is finishing or destroyed.
     */
    public static boolean checkActivityDead(Context context) {
        // Peels wrappers until it reaches an Activity or a plain context: an Application unwraps
        // to its base context and gives false, and a null context skips the loop and gives true.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
