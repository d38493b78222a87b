/*
 * Sends handler calls to the page as JSON and matches the page's later answers to stored
 * callbacks. callHandler registers a callback under a fresh id in mCallbacks, serializes a
 * JSRequest and passes it to window._handleMessageFromNative. The page answers through a
 * BaseJavascriptInterface built around the same map, whose response method removes the callback by
 * id and runs it. The sendToWeb overloads are short forms of callHandler.
 */
package com.kr.libcommon.widget.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A WebView that calls the page's handlers; the page answers through BaseJavascriptInterface's
 * response, which reaches the waiting callback by its id.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /**
     * Shared with BaseJavascriptInterface through getCallbacks. A concurrent map is used because
     * response runs on the WebView's JavaScript bridge thread, while callHandler adds entries from
     * the thread that calls it.
     */
    private final Map<String, OnBridgeCallback> mCallbacks = new ConcurrentHashMap<>();
    private Gson mGson = new Gson();
    private long mUniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map<String, OnBridgeCallback> getCallbacks() {
        return mCallbacks;
    }

    public void setGson(Gson gson) {
        mGson = gson;
    }

    /**
     * Calls the page's handler with the data; the page's answer goes to the callback.
     */
    public void callHandler(String handlerName, String data, OnBridgeCallback callback) {
        JSRequest request = new JSRequest();
        request.handlerName = handlerName;
        request.data = data;
        if (callback != null) {
            // Only calls with a callback get an id, so calls without one leave nothing in the map.
            // For example, the third call with a callback gets "native_cb_3_" followed by the
            // current milliseconds.
            request.callbackId = "native_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
            mCallbacks.put(request.callbackId, callback);
        }
        // JSONObject.quote wraps the JSON in a quoted, escaped JavaScript string literal. The page
        // therefore receives a string it must parse, and quotes inside the data cannot end the
        // call early.
        String message = JSONObject.quote(mGson.toJson(request));
        evaluateJavascript("javascript:window._handleMessageFromNative(" + message + ");", null);
    }

    @Override
    public void sendToWeb(String callHandlerName) {
        callHandler(callHandlerName, null, null);
    }

    @Override
    public void sendToWeb(String callHandlerName, Object... handlerParam) {
        // The varargs array is serialized as one JSON array and travels as the request's data
        // string; for example, ("a", 1) gives ["a",1].
        callHandler(callHandlerName, mGson.toJson(handlerParam), null);
    }

    @Override
    public void sendToWeb(String callHandlerName, OnBridgeCallback webCallBack) {
        callHandler(callHandlerName, null, webCallBack);
    }

    /**
     * The object that the page reaches by name; subclasses add the page's calls.
     */
    public abstract static class BaseJavascriptInterface {

        private final Map<String, OnBridgeCallback> mCallbacks;

        public BaseJavascriptInterface(Map<String, OnBridgeCallback> callbacks) {
            mCallbacks = callbacks;
        }

        public abstract String send(String message);

        /**
         * The page's answer to a handler call: a JSResponse in JSON.
         */
        @JavascriptInterface
        public void response(String data) {
            JSResponse response = new Gson().fromJson(data, JSResponse.class);
            // Uses remove rather than get, so each callback runs at most once and a repeated or
            // unknown id finds nothing. A null parse result is skipped.
            OnBridgeCallback callback = response == null ? null : mCallbacks.remove(response.responseId);
            if (callback != null) {
                callback.onCallBack(response.responseData);
            }
        }
    }
}
