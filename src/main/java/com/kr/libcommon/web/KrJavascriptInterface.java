/*
 * Exposes methods to page JavaScript for a KRWebView: send answers with the fixed extra
 * parameters, and the other calls either close the view or pass it fields parsed from JSON. The
 * WebView calls these methods on its own background thread, not on the main thread.
 */
package com.kr.libcommon.web;

import android.webkit.JavascriptInterface;

import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * The page's calls into a KRWebView.
 */
public class KrJavascriptInterface extends BridgeWebView.BaseJavascriptInterface {

    private final KRWebView mKRWebView;
    private final String mOtherParams;

    public KrJavascriptInterface(Map<String, OnBridgeCallback> callbacks, BridgeWebView webView, KRWebView krWebView,
                                 String otherParams) {
        super(callbacks);
        mKRWebView = krWebView;
        mOtherParams = otherParams;
    }

    /**
     * Answers the page with the extra parameters that the web view was opened with.
     */
    @Override
    @JavascriptInterface
    public String send(String message) {
        return mOtherParams;
    }

    @JavascriptInterface
    public void close_webview(String data, String callbackId) {
        // Closing touches views, so it is moved to the main thread.
        ThreadManager.runOnUiThread(mKRWebView::closeDialog);
    }

    /**
     * The page tells its scene: {"pageSenceId": "..."}.
     */
    @JavascriptInterface
    public void setPageReady(String data, String callbackId) {
        mKRWebView.setPageReady(optString(data, "pageSenceId"));
    }

    /**
     * The page tells its real-name page type: {"type": "..."}.
     */
    @JavascriptInterface
    public void setRealNamePageType(String data, String callbackId) {
        mKRWebView.setRealNamePageType(optString(data, "type"));
    }

    private static String optString(String data, String key) {
        try {
            // optString gives "" for a missing key, and malformed or null data also gives "", so
            // the KRWebView always gets a non-null string.
            return new JSONObject(data).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
