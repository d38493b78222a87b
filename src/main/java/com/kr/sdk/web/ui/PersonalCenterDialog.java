/*
 * Shows an account-center web page in a pop-up over KRWebViewActivity and reports whether it
 * loaded. initView finds the views by resource name and sets up a BridgeWebView with a chrome
 * client, a JavaScript bridge, a WebViewHandler that answers "invokeSdkMethod", and a
 * PersonalWebViewClient. The page callbacks from that client drive the progress bar, the error tip
 * and the action bar; initView then loads mUrl and starts a 15-second timeout. Flags set from
 * outside are read when the user closes or backs out, and dismissing the pop-up tears down the
 * bridge, the timeout and the WebView.
 */
package com.kr.sdk.web.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kr.libcommon.dialog.CommonPop;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.pop.BaseViewShow;
import com.kr.libcommon.pop.IActivity;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.web.KRWebView;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;
import com.kr.sdk.widget.jsbridge.personal.PersonalWebViewClient;
import com.kr.sdk.widget.jsbridge.personal.hero.CustomWebInterface;
import com.kr.sdk.widget.jsbridge.personal.hero.WebViewHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 个人中心页面
 */
public class PersonalCenterDialog extends CommonPop implements View.OnClickListener, IActivity {
    /**
     * Address whose finished load hides the action bar; it is matched by substring, so longer URLs
     * containing it also match.
     */
    private static final String HERO_LOGOUT_URL = "https://www.publisher.example/logout";
    private final KRWebViewActivity krWebViewActivity;
    private int tv_title_id;
    private BridgeWebView mWebview;
    private int iv_goback_id;
    private ProgressBar progressBar;
    private int webview_id;
    private int iv_close_id;
    private View mCloseBtn;
    private ImageView mBackBtn;
    private TextView mTvTitle;
    private View tv_erro_tips;
    /**
     * Request parameters passed unchanged to PersonalWebViewClient.
     */
    private final HashMap<String, Object> httpsParams;
    /**
     * Main page address: loaded by initView and compared with failing URLs so that only main-page
     * errors show the tip.
     */
    private String mUrl;
    /*
     * 页面监听回调
     */
    private KRWebView.KrWebViewShowListener krWebViewShowListener;
    /**
     * Bound to the main looper so the timeout runnable touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 15 s after initView unless stopPageTimeOutCheck ran first (on a full load, a main-page
     * error or dismiss); if progress is still below PROGRESS_FINISH it stops loading, shows the
     * tip and reports code -1.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebview != null) {
                if (mWebview.getProgress() < KRWebView.PROGRESS_FINISH) {//当前加载进度小于100
                    dismissLoading();
                    mWebview.stopLoading();
                    tv_erro_tips.setVisibility(View.VISIBLE);
                    if (krWebViewShowListener != null) {
                        krWebViewShowListener.showFailed(-1, "load timeout");
                    }
                }
            }
        }
    };
    private View mActionBar;
    /**
     * When true, closing or going back makes the activity log out.
     */
    private boolean mChangePasswordSuccess;
    /**
     * When true, closing or going back calls the activity's cancelAccountSuccess.
     */
    private boolean mCancelAccountSuccess;
    private KrJavascriptInterface mKrJavascriptInterface;

    public PersonalCenterDialog(KRWebViewActivity krWebViewActivity, HashMap<String, Object> httpsParams) {
        super(krWebViewActivity);
        this.krWebViewActivity = krWebViewActivity;
        this.httpsParams = httpsParams;
    }

    @Override
    protected FrameLayout viewLayout() {
        return BaseViewShow.emptyMatchParent(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_personal_center");
    }

    /**
     * Must be set before the page settles to receive showSuccess or showFailed; with a null
     * listener outcomes are dropped.
     */
    public void setKrWebViewShowListener(KRWebView.KrWebViewShowListener krWebViewShowListener) {
        this.krWebViewShowListener = krWebViewShowListener;
    }

    @Override
    protected void initData() {

    }

    /**
     * Must be called before initView, which loads this address and uses it to decide which errors
     * belong to the main page.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    protected void initView() {
        // IDs are resolved by name at runtime and kept in fields so onClick can compare them with
        // the clicked view's id.
        iv_close_id = ResourcesUtil.getIdId(getContext(), "iv_close");
        iv_goback_id = ResourcesUtil.getIdId(getContext(), "iv_goback");
        tv_title_id = ResourcesUtil.getIdId(getContext(), "titleTv");
        webview_id = ResourcesUtil.getIdId(getContext(), "webview");
        int topBarContainer = ResourcesUtil.getIdId(getContext(), "topBarContainer");

        TextView center_error_tips = (TextView) findViewById(ResourcesUtil.getIdId(getContext(), "center_error_tips"));
        center_error_tips.setText(ResourcesUtil.getString(getContext(), "kr_network_connection_failure"));


        tv_erro_tips = findViewById(ResourcesUtil.getIdId(mActivity, "tv_erro_tips"));
        //标题栏
        mCloseBtn = findViewById(iv_close_id);
        mBackBtn = (ImageView) findViewById(iv_goback_id);
        mTvTitle = (TextView) findViewById(tv_title_id);
        mTvTitle.setText(ResourcesUtil.getString(getContext(), "kr_account_center"));
        mWebview = (BridgeWebView) findViewById(webview_id);
        mWebview.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mActionBar = findViewById(topBarContainer);

        //加载进度条
        progressBar = (ProgressBar) findViewById(ResourcesUtil.getIdId(mActivity, "progressbar"));

        mCloseBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
        // The openFileChooser overloads all end in an empty one, and onShowFileChooser returns
        // true without using the callback.
        mWebview.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;//拦截文件选择，不允许选择和上传图片
            }

            /**
             * 加载模块的加载进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A later page's progress shows the bar again; 100 hides it.
                progressBar.setProgress(newProgress);
                // The 200 ms delay keeps the full bar on screen briefly before it hides.
                if (newProgress == KRWebView.PROGRESS_FINISH) {
                    progressBar.postDelayed(() -> progressBar.setVisibility(View.GONE), 200);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The bridge object is registered under KRWebView.BRIDGE_NAME; its static onDestroy runs
        // when the pop-up is dismissed.
        mKrJavascriptInterface = new KrJavascriptInterface(mWebview.getCallbacks(), mWebview, krWebViewActivity,this);
        mWebview.addJavascriptInterface(mKrJavascriptInterface, KRWebView.BRIDGE_NAME);
        WebViewHandler webViewHandler = new WebViewHandler(mWebview, this);
        webViewHandler.initNormalSettings();
        // Page calls to "invokeSdkMethod" are forwarded with the activity to
        // CustomWebInterface.invokeSdkMethodNew, with the accepted parameter list passed beside
        // the handler.
        webViewHandler.addInvokeAsync("invokeSdkMethod",
                (srcWebViewHandler, invokeData, callback) -> {
            CustomWebInterface.invokeSdkMethodNew(srcWebViewHandler, invokeData, callback, krWebViewActivity);
        }, CustomWebInterface.invokeSdkMethod_params);

        PersonalWebViewClient personalWebViewClient = new PersonalWebViewClient(webViewHandler,
                httpsParams, mActivity);
        // When the client reports a bind-status refresh, the data is sent to the page's "getData"
        // handler; the page's reply is only logged.
        personalWebViewClient.setRefreshBindStatusListener(data -> mWebview.callHandler("getData", data, result -> {
            LogUtil.i(TAG, "response data from js " + result);
        }));

        personalWebViewClient.setOnPageLoadListener(new PersonalWebViewClient.OnPageLoadListener() {

            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a finished load at full progress hides loading and cancels the timeout; at
                // partial progress the timeout stays armed.
                if (view.getProgress() == KRWebView.PROGRESS_FINISH) {
                    dismissLoading();
                    stopPageTimeOutCheck();
                }
                // If the tip is showing or progress is partial, the bar is forced visible and no
                // success is reported; success is reported only when neither holds.
                if (tv_erro_tips.getVisibility() == View.VISIBLE || view.getProgress() != KRWebView.PROGRESS_FINISH) {
                    showActionBar();
                } else {
                    if (krWebViewShowListener != null) {
                        krWebViewShowListener.showSuccess();
                    }
                    processActionBarWhenPageLoadFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // If decoding throws, decode stays empty, so only the raw URL can match; a failing
                // URL whose percent-escapes decode to exactly mUrl also counts as the main page.
                String decode = "";
                try {
                    decode = URLDecoder.decode(failingUrl, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                }
                // 只处理主页面地址（原始或解码后）的加载错误
                boolean isNeedTip = TextUtils.equals(failingUrl, mUrl) || TextUtils.equals(decode, mUrl);

                // Errors for any other URL, such as sub-resources, are ignored.
                if (!TextUtils.isEmpty(failingUrl) && isNeedTip) {
                    dismissLoading();
                    tv_erro_tips.setVisibility(View.VISIBLE);
                    stopPageTimeOutCheck();

                    if (krWebViewShowListener != null) {
                        krWebViewShowListener.showFailed(errorCode, description);
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors use the same raw-or-decoded match; the status code and reason phrase
                // go to showFailed.
                Uri uri = request.getUrl();
                if (uri != null) {
                    String url = uri.toString();
                    String decode = "";
                    try {
                        decode = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                    boolean isNeedTip = TextUtils.equals(url, mUrl) || TextUtils.equals(decode, mUrl);
                    if (!TextUtils.isEmpty(url) && isNeedTip) {
                        dismissLoading();
                        tv_erro_tips.setVisibility(View.VISIBLE);
                        stopPageTimeOutCheck();

                        if (krWebViewShowListener != null) {
                            krWebViewShowListener.showFailed(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                        }
                    }
                }
            }
        });

        mWebview.setWebViewClient(personalWebViewClient);
        mWebview.loadUrl(mUrl);
        CpLogger.i(TAG, "UserCenter:" + mUrl);
        mWebview.setGson(new Gson());
        // The timeout is timed from here, after loadUrl has been issued.
        starPageTimeOutCheck();
    }

    /**
     * 15 * 1000 is in milliseconds; removeCallbacks in stopPageTimeOutCheck removes every pending
     * copy.
     */
    private void starPageTimeOutCheck() {
        mHandler.postDelayed(mTimeoutRunnable, 15 * 1000);
    }

    public void stopPageTimeOutCheck() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the activity is finishing or destroyed, so the flags are not
        // acted on then.
        if (krWebViewActivity == null || krWebViewActivity.isFinishing() || krWebViewActivity.isDestroyed()) {
            return;
        }
        // Close dismisses first and then notifies; if both flags are true, cancelAccountSuccess
        // runs before logout.
        if (v.getId() == iv_close_id) {
            dismissDialog();
            //注销成功时通知KRWebViewActivity
            if (mCancelAccountSuccess){
                krWebViewActivity.cancelAccountSuccess();
            }
            //密码修改成功时退出登录
            if (mChangePasswordSuccess){
                krWebViewActivity.logout();
            }
        } else if (v.getId() == iv_goback_id) {
            // Back walks the web history first; only on the first page does it clear cache and
            // history and dismiss. The flags are checked on every back press, including ones that
            // only move back in history.
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                mWebview.clearCache(true);
                mWebview.clearHistory();
                dismissDialog();
            }
            //注销成功时通知KRWebViewActivity
            if (mCancelAccountSuccess){
                krWebViewActivity.cancelAccountSuccess();
            }
            //密码修改成功时退出登录
            if (mChangePasswordSuccess){
                krWebViewActivity.logout();
            }

        }

    }

    /**
     * The logout-address check comes first, so it wins over the mUrl check; URLs that match
     * neither leave the bar unchanged.
     */
    private void processActionBarWhenPageLoadFinished(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains(HERO_LOGOUT_URL)) {
            hideActionBar();
            return;
        }
        if (url.contains(mUrl)) {
            showActionBar();
        }
    }

    /**
     * Posted to the UI thread through ThreadManager; visibility is changed only when it differs.
     */
    private void showActionBar() {
        ThreadManager.runOnUiThread(() -> {
            if (mActionBar.getVisibility() != View.VISIBLE) {
                mActionBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideActionBar() {
        ThreadManager.runOnUiThread(() -> {
            if (mActionBar.getVisibility() != View.GONE) {
                mActionBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected boolean onDismissListener(ActivityPop pop) {
        KrJavascriptInterface.onDestroy();
        stopPageTimeOutCheck();
        if (mWebview != null) {
            mWebview.clearCache(true);
            mWebview.destroy();
        }
        return super.onDismissListener(pop);
    }

    /**
     * 设置是否注销成功
     */
    public void setCancelAccountSuccess(boolean success) {
        mCancelAccountSuccess = success;
    }
    /**
     * 设置是否修改密码成功
     */
    public void setChangePasswordSuccess(boolean success) {
        mChangePasswordSuccess = success;
    }

    /**
     * 通知KRWebViewActivity注销成功
     */
    public void cancelAccountSuccess() {
        if (krWebViewActivity!=null){
            krWebViewActivity.cancelAccountSuccess();
        }

    }

}
