/*
 * Receives the account centre page's calls and passes them to the PersonalCenterDialog on the UI
 * thread. The dialog is held in a static field that the newest constructor sets and onDestroy
 * clears. Every call therefore checks it for null and does nothing once it is gone.
 */
package com.kr.sdk.widget.jsbridge;

import android.webkit.JavascriptInterface;

import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.sdk.web.ui.PersonalCenterDialog;

import java.util.Map;

/**
 * The account centre page's calls: a cancelled account or a changed password.
 */
public class KrJavascriptInterface extends BridgeWebView.BaseJavascriptInterface {

    /**
     * Static, so each new instance replaces the dialog for all instances; only the most recently
     * passed dialog is reached.
     */
    private static PersonalCenterDialog sDialog;
    private final KRWebViewActivity mActivity;

    public KrJavascriptInterface(Map<String, OnBridgeCallback> callbacks, BridgeWebView webView,
                                 KRWebViewActivity activity, PersonalCenterDialog dialog) {
        super(callbacks);
        mActivity = activity;
        sDialog = dialog;
    }

    /**
     * Lets go of the dialog when it closes.
     */
    public static void onDestroy() {
        sDialog = null;
    }

    @Override
    public String send(String message) {
        // Answers every message with an empty string.
        return "";
    }

    @JavascriptInterface
    public void setCancelAccountSuccess(String data, String callbackId) {
        // JavaScript interface methods run on a WebView background thread, so the dialog is
        // touched only after posting to the UI thread. data and callbackId are not used by these
        // calls.
        ThreadManager.runOnUiThread(() -> {
            if (sDialog != null) {
                sDialog.setCancelAccountSuccess(true);
            }
        });
    }

    @JavascriptInterface
    public void cancelAccountSuccess(String data, String callbackId) {
        ThreadManager.runOnUiThread(() -> {
            if (sDialog != null) {
                sDialog.cancelAccountSuccess();
            }
        });
    }

    @JavascriptInterface
    public void setChangePasswordSuccess(String data, String callbackId) {
        ThreadManager.runOnUiThread(() -> {
            if (sDialog != null) {
                sDialog.setChangePasswordSuccess(true);
            }
        });
    }
}
