/*
 * Builds a full-screen dialog holding a BridgeWebView with JavaScript and DOM storage turned on,
 * its bridge named KRWebView.BRIDGE_NAME, loading the URL from its WebViewInfo. show and dismiss
 * keep KRWebViewDialogManager's list in step, and each dialog has its own InProcessEventChannel
 * for events.
 */
package com.kr.libcommon.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kr.base.dialog.KrLifeDialog;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.web.KRWebView;
import com.kr.libcommon.webview.eventchannel.IKRWebViewEventChannel;
import com.kr.libcommon.webview.eventchannel.InProcessEventChannel;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

/**
 * A web page in a dialog, reached by the page through KRWebViewJsBridge; it stands in
 * KRWebViewDialogManager while it is shown.
 */
public class KRWebViewDialog extends KrLifeDialog {

    private final Activity mActivity;
    private final WebViewInfo mWebViewInfo;
    private final IKRWebViewEventChannel mEventChannel = new InProcessEventChannel();
    /**
     * Null until onCreate runs at the first show, which is why onActivityPause checks it.
     */
    private BridgeWebView mWebView;

    public KRWebViewDialog(Activity activity, WebViewInfo webViewInfo) {
        super(activity, ResourcesUtil.getStyleId(activity, "kr_DialogTheme"));
        mActivity = activity;
        mWebViewInfo = webViewInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(getContext(), "kr_dialog_webview"));
        // Set after setContentView so that the window fills the screen whatever the theme's
        // default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = findViewById(ResourcesUtil.getIdId(getContext(), "wb_dialog"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The bridge gets the web view's callback map and this dialog, and it is added before
        // loadUrl so the page can find it when it loads.
        mWebView.addJavascriptInterface(new KRWebViewJsBridge(mWebView.getCallbacks(), mWebView, this),
                KRWebView.BRIDGE_NAME);
        mWebView.loadUrl(mWebViewInfo.getUrl());
    }

    @Override
    public void show() {
        super.show();
        // Only a dialog that really showed is registered, so the manager never lists one that
        // failed to appear.
        if (isShowing()) {
            KRWebViewDialogManager.addDialog(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        KRWebViewDialogManager.removeDialog(this);
    }

    public void onActivityPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public WebViewInfo getWebViewInfo() {
        return mWebViewInfo;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public IKRWebViewEventChannel getEventChannel() {
        return mEventChannel;
    }
}
