/*
 * Exposes native functions to pages loaded in a dialog's bridge web view. JavaScript calls
 * close_webview to dismiss the hosting dialog, and new_openPage to open another URL either in a
 * new SDK web view or in the external browser. The handler map goes to the base interface. The
 * dialog supplies the activity, its web view info (identifier and show-in-dialog flag) and the
 * event channel captured at construction. JavascriptInterface methods run on a WebView background
 * thread, so UI work is posted to the UI thread.
 */
package com.kr.libcommon.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.webview.eventchannel.IKRWebViewEventChannel;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.libcommon.widget.jsbridge.OnBridgeCallback;
import com.kr.sdk.web.KRWebViewActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页和SDK交互的类
 *
 */

public class KRWebViewJsBridge extends BridgeWebView.BaseJavascriptInterface {
    private final static String TAG = "KRWebViewJsBridge";

    private KRWebViewDialog mDialog;
    protected BridgeWebView mWebView;
    private final IKRWebViewEventChannel eventChannel;
    public KRWebViewJsBridge(Map<String, OnBridgeCallback> handlerMap, BridgeWebView webView, KRWebViewDialog dialog) {
        super(handlerMap);
        this.mWebView = webView;
        this.mDialog = dialog;
        eventChannel = dialog.getEventChannel();
    }

    /**
     * Fallback for a plain send call; it returns the same fixed string whatever message arrives.
     */
    @Override
    public String send(String message) {
        return "it is default response";
    }

    /**
     * 关闭WebView
     */
    @JavascriptInterface
    public void close_webview(String data, String callbackId) {
        CpLogger.i(TAG, "WebView call native: close_webview");
        // Dismissing touches the dialog's window, so it is posted to the UI thread rather than run
        // on the JavaScript bridge thread.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

            }
        });
    }


    /**
     * 打开一个新的网页
     */

    @JavascriptInterface
    public void new_openPage(String data, String callbackId) {
        CpLogger.i(TAG, "WebView call native: new_openPage:" +data);
        EventsReportedUtil.getInstance().gameOpenWebView();
        try {
            Activity activity = mDialog.getActivity();
            if (activity == null) {
                return;
            }
            // data is expected as JSON such as {"url":"...","type":"webView","identifier":"..."};
            // a missing url ends the call silently, and malformed JSON is caught at the end.
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.has("url")) {
                return;
            }
            String url = jsonObject.getString("url");
            String type = jsonObject.getString("type");
            String identifier = jsonObject.optString("identifier");
            //noinspection ConstantConditions
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // An empty identifier inherits the current dialog's identifier, so closeWebView with
            // that identifier dismisses both pages together.
            if (TextUtils.isEmpty(identifier)) {
                if (mDialog != null && mDialog.getWebViewInfo() != null) {
                    identifier = mDialog.getWebViewInfo().getIdentifier();
                }
            }
            boolean shouldShowInDialog = false;
            if (mDialog != null && mDialog.getWebViewInfo() != null) {
                shouldShowInDialog = mDialog.getWebViewInfo().isShowInDialog();
            }
            // Only the exact type "webView" opens inside the SDK and keeps the current dialog
            // mode. Any other non-empty type, for example "browser", hands the URL to the system
            // browser and reports success or failure.
            if (type.equals("webView")) {
                OpenKrWebViewUtil.openNormalKrWebView(activity, View.VISIBLE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "",
                        url, identifier, "", KRWebViewActivity.INTENT_TYPE_SDK_NORMAL, true, false, shouldShowInDialog, result -> true);
            } else {
                try {
                    CommonUtils.jumpUriToBrowser(activity,url);
                    EventsReportedUtil.getInstance().gameOpenWebViewSucc("6", "1");

                } catch (Exception e) {
                    EventsReportedUtil.getInstance().gameOpenWebViewFail("6", "1", "-1", e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
