/*
 * Opens SDK web pages in three ways and routes the end of each page back to the caller. A normal
 * page goes either into a KRWebViewDialog, whose dismiss listener tells the callback, or into
 * KRWebViewActivity, whose callback waits in a static field until that activity calls
 * onNormalKrWebViewClosed. The pay page is a KRWebView popup that checks each loaded URL against
 * the order's success and failed URLs.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Intent;

import com.kr.libcommon.model.WebPayResult;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.pay.BasePayServices;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.web.KRWebView;
import com.kr.libcommon.webview.KRWebViewDialog;
import com.kr.sdk.web.KRWebViewActivity;

/**
 * Opens the SDK's web pages.
 */
public class OpenKrWebViewUtil {

    /**
     * Hands a web page's result over; true lets the page close.
     */
    public interface Callback<T> {
        boolean onResult(T result);
    }

    /**
     * Holds one pending activity callback at a time: opening a second activity page before the
     * first closes replaces it, and the first never hears close.
     */
    private static Callback<String> sNormalCallback;

    /**
     * A web page in a KRWebViewDialog where showInDialog says so, else in KRWebViewActivity; the
     * callback hears "close" when the page closes. Opens on the main thread, from whichever thread
     * calls it.
     */
    public static void openNormalKrWebView(Activity activity, int headVisibility, int orientation, String title,
                                           String url, String identifier, String otherParams, String intentType,
                                           boolean isLogined, boolean refreshButtonShowed, boolean showInDialog,
                                           Callback<String> callback) {
        WebViewInfo info = new WebViewInfo(headVisibility, orientation, title, url, identifier, otherParams, isLogined,
                refreshButtonShowed, false, showInDialog);
        ThreadManager.runOnUiThread(() -> {
            if (showInDialog) {
                KRWebViewDialog dialog = new KRWebViewDialog(activity, info);
                // The dialog path keeps its callback only in this listener, so it never touches
                // sNormalCallback; the callback's return value is not used here.
                dialog.setOnDismissListener(d -> callback.onResult("close"));
                dialog.show();
                return;
            }
            sNormalCallback = callback;
            Intent intent = new Intent(activity, KRWebViewActivity.class);
            intent.putExtra(KRWebViewActivity.EXTRA_WEB_VIEW_INFO, info);
            intent.putExtra(KRWebViewActivity.EXTRA_INTENT_TYPE, intentType);
            activity.startActivity(intent);
        });
    }

    /**
     * Called by KRWebViewActivity when its page closes.
     */
    public static void onNormalKrWebViewClosed() {
        if (sNormalCallback != null) {
            Callback<String> callback = sNormalCallback;
            // Cleared before the call so that close is told only once, and so that a callback
            // which opens another page can store a new one without it being wiped.
            sNormalCallback = null;
            callback.onResult("close");
        }
    }

    /**
     * The order page over the activity. Reaching the success or failed URL hands the callback its
     * result, and the page closes when the callback says so; closing it lets the pay service that
     * opened it check the order.
     */
    public static void openPayKrWebView(Activity activity, int headVisibility, int orientation, String title,
                                        String url, String otherParams, WebPayResult webPayResult,
                                        Callback<WebPayResult> callback) {
        // Taken at open time, so the service that was current then is the one told when this page
        // closes, even if another service becomes current later.
        BasePayServices payService = BasePayServices.getCurrentPayService();
        KRWebView webView = new KRWebView(activity) {
            @Override
            protected boolean onDismissListener(ActivityPop activityPop) {
                boolean handled = super.onDismissListener(activityPop);
                if (payService != null) {
                    payService.closeOrderPage();
                }
                return handled;
            }
        };
        webView.setLoadUrlListener(loadUrl -> {
            // Success is tested first; a URL that matches neither leaves the page open and the
            // result unset. URLComparator ignores the case of scheme and host and a single
            // trailing slash.
            String result = URLComparator.areEqual(loadUrl, webPayResult.getSuccessUrl()) ? "success"
                    : URLComparator.areEqual(loadUrl, webPayResult.getFailedUrl()) ? "failed" : null;
            if (result != null) {
                webPayResult.setResult(result);
                // If the callback returns false, the page stays open with the result already set
                // on webPayResult.
                if (callback.onResult(webPayResult)) {
                    webView.closeDialog();
                }
            }
        });
        webView.setHeadVisibility(headVisibility).setOrientation(orientation).setViewTitle(title).setUrl(url)
                .setOtherParams(otherParams).show();
    }

    /**
     * The account centre in KRWebViewActivity.
     */
    public static void openPersonalCenter(Activity activity, String url, java.util.HashMap<String, Object> httpsParams) {
        Intent intent = new Intent(activity, KRWebViewActivity.class);
        intent.putExtra(KRWebViewActivity.EXTRA_INTENT_TYPE, KRWebViewActivity.INTENT_TYPE_PERSONAL_CENTER);
        intent.putExtra(KRWebViewActivity.EXTRA_URL, url);
        intent.putExtra(KRWebViewActivity.EXTRA_HTTPS_PARAMS, httpsParams);
        activity.startActivity(intent);
    }
}
