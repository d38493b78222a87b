/*
 * Keeps a process-wide, newest-last list of soft references to open web view dialogs. Callers use
 * it to close dialogs by identifier, find the top dialog, and forward activity pauses to it.
 * Entries whose dialog was collected, or is no longer showing, are pruned lazily during the loops.
 * The copy-on-write list is what lets those loops remove entries while they iterate, because each
 * loop walks a snapshot.
 */
package com.kr.libcommon.webview;

import android.text.TextUtils;

import com.kr.libcommon.tools.CpLogger;

import java.lang.ref.SoftReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manage WebViewDialog.
 *
 */

public class KRWebViewDialogManager {
    private final static String TAG = "KRWebViewDialogManager";
    /**
     * Soft references let the collector reclaim a dialog that was never removed, so every reader
     * must treat a null get() as a stale entry.
     */
    private final static CopyOnWriteArrayList<SoftReference<KRWebViewDialog>> dialogStack = new CopyOnWriteArrayList<>();

    private KRWebViewDialogManager() {
    }

    public static void addDialog(KRWebViewDialog dialog) {
        CpLogger.i(TAG, "add WebViewDialog: " + dialog.hashCode());
        dialogStack.add(new SoftReference<>(dialog));
    }

    public static void removeDialog(KRWebViewDialog dialog) {
        CpLogger.i(TAG, "remove WebViewDialog: " + dialog.hashCode());
        for (SoftReference<KRWebViewDialog> ref : dialogStack) {
            KRWebViewDialog d = ref.get();
            // Any cleared entry is dropped too, so one call may remove several entries.
            if (d == null || d == dialog) {
                ref.clear();
                dialogStack.remove(ref);
            }
        }
    }

    public static void closeWebView(String identifier) {
        for (SoftReference<KRWebViewDialog> ref : dialogStack) {
            KRWebViewDialog d = ref.get();
            if (d == null || !d.isShowing()) {
                ref.clear();
                dialogStack.remove(ref);
            } else if (d.isShowing() && d.getWebViewInfo() != null
                    && TextUtils.equals(d.getWebViewInfo().getIdentifier(), identifier)) {
                CpLogger.i(TAG, "close WebViewDialog: " + d.hashCode());
                d.dismiss();
            }
        }
    }

    public static KRWebViewDialog peekTop() {
        // Scans from the end so the most recently added live dialog wins; cleared entries are
        // skipped but left in place.
        for (int i = dialogStack.size() - 1; i >= 0; i--) {
            KRWebViewDialog d = dialogStack.get(i).get();
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    public static void onActivityPause() {
        KRWebViewDialog d = peekTop();
        CpLogger.i(TAG, "onActivityPause: " + d);
        if (d != null) {
            d.onActivityPause();
        }
    }
}
