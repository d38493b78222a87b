/*
 * Exposes itself to the page as window.KrWebViewHandler and runs named handlers that the page
 * invokes. addInvokeAsync registers a handler together with its required data fields. invoke is
 * posted to the UI thread, where it parses the data, checks the handler and fields, and gives the
 * handler a callback that sends its result back through answer. initNormalSettings must run before
 * the page loads, since it enables JavaScript and adds the interface.
 */
package com.kr.sdk.widget.jsbridge.personal.hero;

import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Handlers that the page invokes by name, as window.KrWebViewHandler.invoke(name, data,
 * callbackId); the answer goes to window._krInvokeCallback(callbackId, answer).
 */
public class WebViewHandler {

    public static final String JS_NAME = "KrWebViewHandler";

    public interface InvokeCallback {
        void onResult(JSONObject result);
    }

    public interface InvokeAsync {
        void invoke(WebViewHandler webViewHandler, JSONObject invokeData, InvokeCallback callback);
    }

    private final BridgeWebView mWebView;
    private final ActivityPop mPop;
    private final Map<String, InvokeAsync> mHandlers = new HashMap<>();
    /**
     * Required field names per handler, looked up by the same name as in mHandlers.
     */
    private final Map<String, String[]> mParams = new HashMap<>();

    public WebViewHandler(BridgeWebView webView, ActivityPop pop) {
        mWebView = webView;
        mPop = pop;
    }

    public void initNormalSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Fixed at 100 so the system font size does not scale the page's text.
        settings.setTextZoom(100);
        // Only this object's @JavascriptInterface methods, here invoke, are reachable from the
        // page.
        mWebView.addJavascriptInterface(this, JS_NAME);
    }

    /**
     * Adds a handler; the page's data must hold each of the given parameter names.
     */
    public void addInvokeAsync(String name, InvokeAsync handler, String[] params) {
        mHandlers.put(name, handler);
        mParams.put(name, params);
    }

    @JavascriptInterface
    public void invoke(String name, String data, String callbackId) {
        // The bridge calls invoke on a background thread; posting keeps the handler lookup and the
        // handlers themselves on the UI thread.
        ThreadManager.runOnUiThread(() -> {
            InvokeAsync handler = mHandlers.get(name);
            JSONObject invokeData;
            try {
                // Null data counts as an empty object, and text that is not a JSON object is
                // answered with "invalid data".
                invokeData = new JSONObject(data == null ? "{}" : data);
            } catch (JSONException e) {
                answer(callbackId, error("invalid data"));
                return;
            }
            // The checks run in the order data, handler, fields, so bad data sent to an unknown
            // name reports invalid data first.
            if (handler == null) {
                answer(callbackId, error("no handler " + name));
                return;
            }
            // For example, params {"method"} with data {"method":"logout"} passes, while {} is
            // answered with "missing method". Extra fields are allowed.
            for (String param : mParams.get(name)) {
                if (!invokeData.has(param)) {
                    answer(callbackId, error("missing " + param));
                    return;
                }
            }
            // The handler may answer later; each result goes back with the callbackId of this
            // call.
            handler.invoke(this, invokeData, result -> answer(callbackId, result));
        });
    }

    /**
     * All failures share one shape: {"code":-1,"msg":msg}.
     */
    public static JSONObject error(String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", -1);
            result.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return result;
    }

    private void answer(String callbackId, JSONObject result) {
        ThreadManager.runOnUiThread(() -> {
            // Answers for a pop that is no longer showing are dropped, so nothing runs in a closed
            // page.
            if (mPop.isShowing()) {
                // Both arguments are quoted as JavaScript strings, so the page receives the result
                // as JSON text that it must parse.
                mWebView.evaluateJavascript("javascript:window._krInvokeCallback(" + JSONObject.quote(callbackId)
                        + "," + JSONObject.quote(result.toString()) + ");", null);
            }
        });
    }
}
