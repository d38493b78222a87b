/*
 * Passes the WebView's page events to an optional OnPageLoadListener. After each finished page, it
 * also gives a RefreshBindStatusListener the https parameters as a JSON object string. Both
 * listeners are set after construction and may be absent, and every event first runs
 * WebViewClient's own handling. The refresh is skipped once the activity is finishing.
 */
package com.kr.sdk.widget.jsbridge.personal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kr.sdk.widget.jsbridge.personal.hero.WebViewHandler;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The account centre's WebViewClient: hands page loads and errors to its listener, and once a
 * page is loaded hands it the account's https parameters as its bind status.
 */
public class PersonalWebViewClient extends WebViewClient {

    public interface OnPageLoadListener {
        void onPageStarted(String url);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    public interface RefreshBindStatusListener {
        void onRefresh(String data);
    }

    /**
     * Never null, because a null map from the caller is replaced by an empty one; the refresh then
     * sends {}.
     */
    private final HashMap<String, Object> mHttpsParams;
    private final Activity mActivity;
    private OnPageLoadListener mOnPageLoadListener;
    private RefreshBindStatusListener mRefreshBindStatusListener;

    public PersonalWebViewClient(WebViewHandler webViewHandler, HashMap<String, Object> httpsParams, Activity activity) {
        mHttpsParams = httpsParams == null ? new HashMap<>() : httpsParams;
        mActivity = activity;
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        mOnPageLoadListener = listener;
    }

    public void setRefreshBindStatusListener(RefreshBindStatusListener listener) {
        mRefreshBindStatusListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mOnPageLoadListener != null) {
            mOnPageLoadListener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mOnPageLoadListener != null) {
            mOnPageLoadListener.onPageFinished(view, url);
        }
        // Runs after the page listener, on every finished page. It is skipped while the activity
        // is finishing, so nothing is pushed into a closing screen.
        if (mRefreshBindStatusListener != null && !mActivity.isFinishing()) {
            // The map becomes a JSON object; for example, one entry k with value 1 gives {"k":1}.
            mRefreshBindStatusListener.onRefresh(new JSONObject(mHttpsParams).toString());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mOnPageLoadListener != null) {
            mOnPageLoadListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP error responses arrive here separately from load failures, and both reach the same
        // listener.
        super.onReceivedHttpError(view, request, errorResponse);
        if (mOnPageLoadListener != null) {
            mOnPageLoadListener.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
