/*
 * Shows a web page inside a CommonPop dialog by wiring a BridgeWebView to a JavaScript bridge,
 * custom page and chrome clients, a file chooser and audio focus handling. Callers set the title,
 * head visibility, orientation, URL and extra params through the chaining setters before the pop
 * is shown, because initView reads these fields once to build the view and start the load. Load
 * state is watched by two main-thread runnables: a 15-second timeout that shows the error tip and
 * reports failure, and a 3-second one that reveals the title bar when the head starts hidden.
 * Main-URL errors, a finished load and the timeout all report through KrWebViewShowListener, while
 * back and close clicks go either to an outside KrWebViewCloseAndBackListener or close the dialog.
 * On dismiss the WebView is destroyed, audio focus is abandoned and the activity's earlier
 * orientation is restored.
 */
package com.kr.libcommon.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.dialog.CommonPop;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.pop.BaseViewShow;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.URLComparator;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;

/**
 * WebView 实现类
 */
public class KRWebView extends CommonPop implements View.OnClickListener {

    /**
     * Name under which setupJavascriptInterface exposes KrJavascriptInterface to page scripts.
     */
    public static final String BRIDGE_NAME = "WebViewJavascriptBridge";
    private static final String TAG = "krsdk.KRWebView";
    /**
     * The WebView progress value that counts as fully loaded; the timeout, the show-head runnable
     * and onPageFinished all compare against it.
     */
    public static final int    PROGRESS_FINISH = 100;
    // 页面加载结果监听
    public interface KrWebViewShowListener{
        void showSuccess();
        /**
         * errorCode is -1 for the timeout, the SslError primary error, the WebViewClient error
         * code, or the HTTP status code, depending on which path failed.
         */
        void showFailed(int errorCode, String errorMsg);
    }
    private KrWebViewShowListener mKrWebViewShowListener;

    private TextView tv_title;
    /**
     * Each view id is kept alongside its view so onClick can match v.getId() against it.
     */
    private int tv_title_id;
    private View iv_goback;
    private int iv_goback_id;
    private View iv_close;
    private int iv_close_id;
    private View rl_title;
    private View lineView;
    // 出现加载问题，请重试
    private View tv_erro_tips;
    private View mRootView;

    private String viewTitle = "";
    /**
     * Only ever compared with View.VISIBLE; because View.VISIBLE is 0 and the field defaults to 0,
     * the head is shown unless a caller sets another value.
     */
    private int headVisibility;


    /**
     * Only PORTRAIT is told apart in handleOrientation; the default 0
     * (SCREEN_ORIENTATION_LANDSCAPE) and any other value end up as sensor landscape.
     */
    private Integer orientation = 0;
    /**
     * Read once in setupJavascriptInterface during initView, so it must be set before the pop is
     * shown.
     */
    private String otherParamsJsonStr = "";
    private String url;
    private FileChooser fileChooser;

    protected KrJavascriptInterface mKrJavascriptInterface;
    /**
     * When true, back closes the dialog instead of walking WebView history, and closeDialog also
     * calls logout on an IWebViewBinderCall activity.
     */
    private boolean logOut;
    private FrameLayout fullscreenContainer; // 全屏视频容器

    private ProgressBar progressBar;

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Captured in handleOrientation when the pop shows and reapplied by setDefaultOrientation on
     * dismiss.
     */
    private int defaultOrientation;
    /**
     * Last focus change reported to the audio listener; onActivityPause checks it for
     * AUDIOFOCUS_LOSS.
     */
    private int audioFocus;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    private AudioManager audioManager;
    private LoadUrlListener mLoadUrlListener;

    protected BridgeWebView wb_agreement;
    // 当前页面场景 id
    private String pageSenceId = "";
    // 存储当前页面类型
    private String realNamePageType = "";
    // 年龄验证页面离开标识
    private boolean ageVerificationPageLeave = false;
    /**
     * When true, handleOrientation passes orientation to the activity unchanged instead of mapping
     * it to a sensor portrait or landscape mode.
     */
    private boolean noNeedHandleOrientation = false;

    /**
     * The four values recognised by setRealNamePageType to pick a title; the bizsiren one also
     * makes shouldOverrideUrlLoading go back on about:blank.
     */
    public static final String PAGE_TYPE_SDK_AGE_VERIFICATION = "sdkAgeVerification";
    public static final String PAGE_TYPE_BIZSIREN_AGE_VERIFICATION = "bizsirenAgeVerification";
    public static final String PAGE_TYPE_PARENTAL_VERIFICATION = "parentalVerification";
    public static final String PAGE_TYPE_PARENTAL_VERIFICATION_CONFIRM = "parentalVerificationConfirm";

    // 超时处理（网络、加载中问题）
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 15 s after the load starts and cancelled by stopPageTimeOutCheck once a full load or
     * a main-URL error is seen; if progress is still below 100 it stops loading and turns the page
     * into the error state.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(wb_agreement != null && wb_agreement.getProgress() < PROGRESS_FINISH){
                dismissLoading();
                wb_agreement.stopLoading();
                showHead();
                tv_erro_tips.setVisibility(View.VISIBLE);

                if(mKrWebViewShowListener != null){
                    mKrWebViewShowListener.showFailed(-1, "load timeout");
                }

            }
        }
    };

    /**
     * Posted 3 s after start only when the head is hidden, so a slow page gets a visible title bar
     * with back and close; the transparent root is swapped for white so the half-loaded page isn't
     * shown over the activity.
     */
    private final Runnable mShowHeadRunnable = new Runnable() {
        @Override
        public void run() {
            if(wb_agreement != null && wb_agreement.getProgress() < PROGRESS_FINISH){
                showHead();
                dismissLoading();
                progressBar.setVisibility(View.VISIBLE);

                if(headVisibility != View.VISIBLE)
                    mRootView.setBackgroundColor(Color.parseColor("#FFFFFF"));

            }
        }
    };

    public KrJavascriptInterface getKrJavascriptInterface() {
        return mKrJavascriptInterface;
    }


    public String getViewTitle() {
        return viewTitle;
    }


    /**
     * Setters return this so a caller can chain them before showing the pop.
     */
    public KRWebView setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
        return this;
    }


    public KRWebView setHeadVisibility(int headVisibility) {
        this.headVisibility = headVisibility;
        return this;
    }


    public KRWebView setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public KRWebView setOtherParams(String otherParams) {
        otherParamsJsonStr = otherParams;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public KRWebView setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean isLogOut() {
        return logOut;
    }

    public void setLogOut(boolean logOut) {
        this.logOut = logOut;
    }

    public KRWebView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout viewLayout() {
        // The pop's outer container is an empty match-parent frame; the real content comes from
        // getLayoutId.
        return BaseViewShow.emptyMatchParent(context);
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by name at runtime rather than through R, so its ids below are
        // looked up the same way.
        return ResourcesUtil.getLayoutId(mActivity, "kr_channel_dialog_webview");
    }

    @Override
    protected void initView() {
        // 根布局
        mRootView = findViewById(ResourcesUtil.getIdId(getContext(), "ll_web_root"));
        // With the head hidden the root is fully transparent (alpha 00) so the activity behind
        // shows through until the page paints.
        mRootView.setBackgroundColor(headVisibility == View.VISIBLE ? Color.parseColor("#F9F9F9") : Color.parseColor("#00FFFFFF"));
        rl_title = findViewById(ResourcesUtil.getIdId(getContext(), "topBarContainer"));
        lineView = findViewById(ResourcesUtil.getIdId(getContext(), "lineView"));

        TextView tv = (TextView) findViewById(ResourcesUtil.getIdId(getContext(), "center_error_tips"));
        tv.setText(ResourcesUtil.getString(getContext(), "kr_network_connection_failure"));

        // The assignment inside the call stores the id for onClick while finding the view.
        iv_goback = findViewById(iv_goback_id = ResourcesUtil.getIdId(mActivity, "iv_goback"));
        iv_goback.setOnClickListener(this);
        tv_title = (TextView) findViewById(tv_title_id = ResourcesUtil.getIdId(mActivity, "titleTv"));
        // An empty or null viewTitle leaves the title blank; setWebViewTitle can fill it later.
        if (TextUtils.isEmpty(viewTitle)) {
            tv_title.setText("");
        } else {
            tv_title.setText(viewTitle);
        }

        iv_close = findViewById(iv_close_id = ResourcesUtil.getIdId(mActivity, "iv_close"));
        iv_close.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(ResourcesUtil.getIdId(mActivity, "progressbar"));
        wb_agreement = (BridgeWebView) findViewById(ResourcesUtil.getIdId(mActivity, "wb_agreement"));
        wb_agreement.setBackgroundColor(headVisibility == View.VISIBLE ? Color.parseColor("#F9F9F9") : Color.parseColor("#00FFFFFF"));
        tv_erro_tips = findViewById(ResourcesUtil.getIdId(mActivity, "tv_erro_tips"));
        fullscreenContainer = (FrameLayout) findViewById(ResourcesUtil.getIdId(mActivity, "fullscreen_container"));
        // FileChooser needs the activity to launch the picker; its result comes back through
        // onActivityResult.
        fileChooser = new FileChooser(mActivity);
        if (headVisibility == View.VISIBLE) {
            showHead();
        } else {
            hideHead();
        }

        // If the service is missing, audioManager stays null and setAudioListener only logs an
        // error.
        if(getContext() != null && getContext().getSystemService(Context.AUDIO_SERVICE) != null){
            audioManager = (AudioManager) (getContext().getSystemService(Context.AUDIO_SERVICE));
        }
        // Opening asks for transient focus that lets other audio duck; onActivityPause may ask
        // again without ducking.
        setAudioListener(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        // Remote DevTools debugging is turned on only when the host app is built debuggable.
        boolean debuggable = (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        WebView.setWebContentsDebuggingEnabled(debuggable);
        WebSettings settings = wb_agreement.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not read other files or other origins, even though file
        // access itself is allowed.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Text zoom fixed at 100% keeps layouts independent of the system font size setting.
        settings.setTextZoom(100); // 锁定字体缩放，固定比例

        WebView.setWebContentsDebuggingEnabled(debuggable);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        settings.setUseWideViewPort(true);
        // Third-party cookies must be allowed per WebView instance, so this is done after the view
        // is found.
        CookieManager.getInstance().setAcceptThirdPartyCookies(wb_agreement, true);

        // 设置 WebView 的代理、Client
        setupJavascriptInterface();
        setupWebViewClient();
        setupChromeClient();

        wb_agreement.setGson(new Gson());
        // 加载链接
        CpLogger.i(TAG, "loadUrl: " + url);

        CpLogger.i(TAG, "cache mode: "+wb_agreement.getSettings().getCacheMode());
        wb_agreement.loadUrl(url);

        // A hidden head means no progress bar, so a loading overlay stands in for it.
        if(headVisibility != View.VISIBLE)
            showLoading();

        // Both timers start right after loadUrl; the show-head one only when the head is hidden.
        starPageTimeOutCheck();
        if(headVisibility != View.VISIBLE)
            mHandler.postDelayed(mShowHeadRunnable, 3000);
    }

    @Override
    protected void initData() {
    }

    /**
     * activity生命周期，暂停时触发
     */
    @Override
    public void onActivityPause()  {
        // 失去音频焦点时重新申请
        if(audioFocus == AudioManager.AUDIOFOCUS_LOSS){
            CpLogger.i(TAG, "onPause AUDIOFOCUS_LOSS try gain audio focus");
            // Asks again with plain transient gain, not the may-duck hint used at open.
            setAudioListener(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

    }

    /**
     * 申请音频焦点并监听焦点变化
     */
    private void setAudioListener(int durationHint) {
        // Each call replaces the stored listener; releaseWebView abandons focus through whichever
        // listener was stored last.
        audioFocusChangeListener = focusChange -> {
            CpLogger.i(TAG, "audioFocusChangeListener: "+focusChange);
            audioFocus = focusChange;
        };
        if(audioManager == null){
            CpLogger.e(TAG, "audioManager is null");
            return;
        }

        // The request's result is only logged; a denied request changes nothing else.
        int result = audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, durationHint);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            CpLogger.i(TAG, "audio focus been granted");
        }
    }

    /**
     * Installs the page client: main-URL failures switch to the error state, a full load ends the
     * loading state, and about:blank on the bizsiren age page becomes a back step.
     */
    protected void setupWebViewClient() {
        wb_agreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d(TAG, "onReceivedSslError: " + error.toString());
                String failingUrl = error.getUrl();

                // Compares with the field url set by setUrl, so only failures of the main page
                // change the UI; subresource failures are just logged.
                boolean originUrl = URLComparator.areEqual(failingUrl, url);
                int errorCode = error.getPrimaryError();
                String errorMsg = error.toString();
                if(!TextUtils.isEmpty(failingUrl) && originUrl){
                    dismissLoading();
                    showHead();
                    tv_erro_tips.setVisibility(View.VISIBLE);
                    stopPageTimeOutCheck();

                    if(mKrWebViewShowListener != null){
                        mKrWebViewShowListener.showFailed(errorCode, errorMsg);
                    }
                }
                // The UI is updated first, then the default SSL handling runs.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted ");
                super.onPageStarted(view, url, favicon);
                // Reapplies immersive fullscreen flags to the loading dialog's window on every
                // page start, since navigation can bring the system bars back.
                getChannelLoadingDialog().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                );
                getChannelLoadingDialog().setCancelable(true);
                // The loading overlay is shown only while the title bar is hidden; when the bar is
                // visible its progress bar shows the load instead.
                if (rl_title.getVisibility() == View.GONE) {
                    showLoading();
                }
                // Fires for every page start, including in-page navigation, with the new URL.
                if(mLoadUrlListener != null) {
                    mLoadUrlListener.onLoad(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.e(TAG, "  onPageFinished " + url);
                // A finish at a progress below 100 is not treated as a full load, so the timeout
                // and the show-head runnable stay armed.
                if(view.getProgress() == PROGRESS_FINISH){
                    dismissLoading();
                    stopPageTimeOutCheck();

                    mHandler.removeCallbacks(mShowHeadRunnable);
                }
                // With the head hidden and no error shown, this hides the bar again after showHead
                // or the 3 s runnable revealed it.
                if (headVisibility != View.VISIBLE && tv_erro_tips.getVisibility() != View.VISIBLE) {
                    rl_title.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
                mRootView.setBackgroundColor(Color.parseColor(headVisibility == View.VISIBLE ? "#F9F9F9" : "#00FFFFFF"));

                // 页面加载完成回调
                if(tv_erro_tips.getVisibility() != View.VISIBLE && mKrWebViewShowListener != null && view.getProgress() == PROGRESS_FINISH){
                    // Success is reported only on a full load with no error tip shown, so a page
                    // that already failed never reports success too.
                    mKrWebViewShowListener.showSuccess();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy callback fires only for main-frame errors on newer Android versions;
                // the same main-URL check still guards it.
                LogUtil.d(TAG, "onReceivedError: failingUrl " + failingUrl + " error: " + errorCode + " description: " + description);
                // Same main-URL check as the SSL path: an empty failingUrl or a different URL is
                // only logged.
                boolean originUrl = URLComparator.areEqual(failingUrl, url);
                if(!TextUtils.isEmpty(failingUrl) && originUrl){
                    dismissLoading();
                    showHead();
                    tv_erro_tips.setVisibility(View.VISIBLE);
                    stopPageTimeOutCheck();

                    if(mKrWebViewShowListener != null){
                        mKrWebViewShowListener.showFailed(errorCode, description);
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The URL of the failing request is checked against the main URL, so an HTTP error
                // on an image or script won't mark the page as failed.
                Uri uri = request.getUrl();
                if(uri != null){
                    String requestUrl = uri.toString();
                    LogUtil.d(TAG, "onReceivedHttpError: errorResponse " + errorResponse.getStatusCode() + " url: " + requestUrl);
                    boolean originUrl = URLComparator.areEqual(requestUrl, url);
                    if(!TextUtils.isEmpty(requestUrl) && originUrl){
                        dismissLoading();
                        showHead();
                        tv_erro_tips.setVisibility(View.VISIBLE);
                        stopPageTimeOutCheck();

                        if(mKrWebViewShowListener != null){
                            mKrWebViewShowListener.showFailed(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                        }
                    }
                }

                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // When the renderer dies, the hosting activity is finished; returning true tells
                // the WebView the app has handled the crash so the app process is kept.
                if(mActivity != null)
                    mActivity.finish();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CpLogger.i(TAG, "shouldOverrideUrlLoading url: " + url);
                // 年龄验证页面跳转到 about:blank 时回退
                if("about:blank".equals(url) && TextUtils.equals(realNamePageType, PAGE_TYPE_BIZSIREN_AGE_VERIFICATION)){
                    if(wb_agreement.canGoBack())
                        wb_agreement.goBack();
                    // Returning true keeps about:blank from loading at all, even when there is no
                    // history to go back to.
                    return true;
                }
                // Any other URL gets the default handling and loads in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Installs the chrome client that routes file picking to FileChooser, drives the progress bar
     * and swaps in fullscreen video views.
     */
    protected void setupChromeClient() {

        wb_agreement.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return handleOnShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is drawn only while the title bar is visible, since the bar lives in
                // it.
                if (rl_title.getVisibility() != View.VISIBLE) return;
                if(progressBar.getVisibility() != View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if(newProgress == PROGRESS_FINISH){
                    // At 100 the full bar stays on screen for 200 ms before hiding.
                    progressBar.postDelayed(() -> progressBar.setVisibility(View.GONE),200);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showFullScreen(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideFullScreen();
            }
        });
    }

    /**
     * Returns true so the WebView leaves filePathCallback to the app; FileChooser keeps it and
     * answers it when its result arrives in onActivityResult.
     */
    protected boolean handleOnShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if(fileChooser != null) {
            fileChooser.setUploadMessageAboveL(filePathCallback);
            fileChooser.uploadPicture();
        }
        return true;
    }

    /**
     * 全屏播放
     */
    private void showFullScreen(View view, WebChromeClient.CustomViewCallback callback) {
        // The view and callback are kept so hideFullScreen can remove the view and tell the page
        // it has left fullscreen.
        customView = view;
        customViewCallback = callback;
        fullscreenContainer.addView(view);
        fullscreenContainer.setVisibility(View.VISIBLE);
        wb_agreement.setVisibility(View.GONE);
    }

    /**
     * Removes the fullscreen view, shows the WebView again and calls onCustomViewHidden once,
     * clearing the callback so a second hide does not call it twice.
     */
    private void hideFullScreen() {
        if (customView != null) {
            fullscreenContainer.removeView(customView);
            customView = null;
        }
        fullscreenContainer.setVisibility(View.GONE);
        wb_agreement.setVisibility(View.VISIBLE);
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }


    protected void setupJavascriptInterface() {
        // The interface gets the bridge's callbacks, the WebView, this pop and otherParamsJsonStr,
        // so it must be built after wb_agreement is found and the params are set.
        mKrJavascriptInterface = new KrJavascriptInterface(wb_agreement.getCallbacks(),wb_agreement, this, otherParamsJsonStr);
         wb_agreement.addJavascriptInterface(mKrJavascriptInterface, BRIDGE_NAME);
    }

    /**
     * Arms the 15 s timeout on the main-thread handler; calling it twice would post the runnable
     * twice, and one stopPageTimeOutCheck removes both.
     */
    private void starPageTimeOutCheck(){
        LogUtil.d(TAG, "starPageTimeOutCheck");
        mHandler.postDelayed(mTimeoutRunnable, 15000);
    }

    /**
     * Public so other code can cancel the timeout; removing a runnable that isn't posted does
     * nothing.
     */
    public void stopPageTimeOutCheck(){
        LogUtil.d(TAG, "stopPageTimeOutCheck");
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * 显示标题栏
     */
    private void showHead() {
        // Goes through ThreadManager so callers off the main thread can change views; the change
        // may therefore happen after this method returns.
        ThreadManager.runOnUiThread(()-> {
            rl_title.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        });

    }

    /**
     * 隐藏标题栏
     */
    private void hideHead() {
        ThreadManager.runOnUiThread(()-> {
            rl_title.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Back and close defer to an outside listener when one is set, passing the current page type
     * and scene id; otherwise they act on the WebView and the dialog directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iv_goback_id) {
            LogUtil.openLog("goback_id: " + iv_goback_id);
            if (mCloseAndBackListener != null){
                mCloseAndBackListener.onBack(realNamePageType, pageSenceId);
            } else {
                // In logout mode back never walks history; it closes, and closeDialog logs out.
                if (isLogOut()) {
                    closeDialog();
                } else {
                    if (wb_agreement != null && wb_agreement.canGoBack()) {
                        // Stopping the current load and hiding the overlay first keeps a
                        // half-loaded page from drawing after going back.
                        wb_agreement.stopLoading();
                        dismissLoading();
                        wb_agreement.goBack();
                    } else {
                        closeDialog();
                    }
                }
            }
        } else if (id == iv_close_id) {
            LogUtil.openLog("iv_close_id: " + iv_close_id);
            if (mCloseAndBackListener != null){
                mCloseAndBackListener.onClose(realNamePageType, pageSenceId);
            } else {
                closeDialog();
            }
        }
    }

    /**
     * Logout is triggered only when logOut is true and the activity implements IWebViewBinderCall;
     * the dialog is dismissed in every case.
     */
    public void closeDialog() {
        if(isLogOut() && mActivity instanceof IWebViewBinderCall) {
            ((IWebViewBinderCall)mActivity).logout();
        }
        dismissDialog();
    }

    /**
     * Posted to the main handler because WebView must be torn down on the UI thread; nulling
     * wb_agreement makes the timeout and show-head runnables skip their work if they still run.
     */
    private void releaseWebView() {
        CommonManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(wb_agreement != null){
                    wb_agreement.stopLoading();
                    wb_agreement.clearCache(true);
                    wb_agreement.clearHistory();
                    wb_agreement.destroy();
                    wb_agreement = null;
                }

                // Abandons focus with the last listener set by setAudioListener, then drops both
                // references so this runs only once.
                if(audioManager != null && audioFocusChangeListener != null) {
                    CpLogger.i(TAG, "releaseWebView abandonAudioFocus: "+audioManager.abandonAudioFocus(audioFocusChangeListener));
                    audioFocusChangeListener = null;
                    audioManager = null;
                }
            }
        });
    }

    /**
     * Puts back the orientation captured in handleOrientation; if the pop never showed,
     * defaultOrientation is 0.
     */
    private void setDefaultOrientation(){
        LogUtil.d("KRWebView setDefaultOrientation:" + defaultOrientation);
        if(mActivity != null)
            mActivity.setRequestedOrientation(defaultOrientation);
    }

    public KRWebView setKrWebViewShowListener(KrWebViewShowListener krWebViewShowListener){
        mKrWebViewShowListener = krWebViewShowListener;
        return this;
    }

    /**
     * Orientation is applied when the pop shows, not when it is built, so defaultOrientation holds
     * the activity's value at show time.
     */
    @Override
    protected boolean onShowListener(ActivityPop activityPop) {
        handleOrientation();

        return super.onShowListener(activityPop);
    }

    /**
     * Example: orientation 1 (PORTRAIT) gives SENSOR_PORTRAIT and the default 0 gives
     * SENSOR_LANDSCAPE; with noNeedHandleOrientation set, 1 is applied as plain portrait instead.
     */
    private void handleOrientation(){
        if(noNeedHandleOrientation) {
            defaultOrientation = mActivity.getRequestedOrientation();
            CpLogger.i(TAG, "KRWebView activity: "+mActivity.hashCode()+" setRequestedOrientation: "+orientation);
            mActivity.setRequestedOrientation(orientation);
            return;
        }

        if(mActivity != null) {
            defaultOrientation = mActivity.getRequestedOrientation();
            CpLogger.i(TAG,"KRWebView handleOrientation: " + orientation + "defauleOrientation: " + defaultOrientation);
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Called from onPageStarted with each page's URL.
     */
    public void setLoadUrlListener(LoadUrlListener listener) {
        mLoadUrlListener = listener;
    }

    public interface LoadUrlListener {
        void onLoad(String url);
    }


    /**
     * When set, this listener takes over back and close completely; the pop does not close itself
     * or go back.
     */
    public interface KrWebViewCloseAndBackListener{
        void onClose(String type,String pageSenceId);
        void onBack(String type,String pageSenceId);
    }

    private KrWebViewCloseAndBackListener mCloseAndBackListener;

    public void setCloseAndBackListener(KrWebViewCloseAndBackListener closeAndBackListener) {
        this.mCloseAndBackListener = closeAndBackListener;
    }

    /**
     * 在 activity的 onActivityResult 调用
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult: requestCode "+requestCode +" resultCode: "+resultCode + " data: "+data);
        // Only FileChooser consumes the result; it matches its own request code and completes the
        // pending file callback.
        if(fileChooser != null) {
            fileChooser.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean onDismissListener(ActivityPop activityPop) {
        // Release is posted to the main handler, while the two timers are removed right away, so
        // neither can fire against the WebView being destroyed.
        releaseWebView();
        stopPageTimeOutCheck();
        mHandler.removeCallbacks(mShowHeadRunnable);
        setDefaultOrientation();
        return super.onDismissListener(activityPop);
    }

    /**
     * Stores the scene id passed on to the back/close listener; only "emailRegister" also changes
     * the title.
     */
    public void setPageReady(String originPageSenceId){
        pageSenceId = originPageSenceId;
        if(TextUtils.equals(originPageSenceId, "emailRegister"))
            setWebViewTitle(ResourcesUtil.getString(mActivity, "kr_title_register_now"));
    }

    /**
     * Example: sdkAgeVerification sets the age title and clears the leave flag;
     * bizsirenAgeVerification sets the same title but keeps the flag; null or an unknown type
     * leaves title empty, so the current title stays.
     */
    public void setRealNamePageType(String type){
        realNamePageType = type;
        String title = "";
        if(type != null) {
            switch (type){
                case PAGE_TYPE_SDK_AGE_VERIFICATION:
                    title = ResourcesUtil.getString(mActivity, "kr_age_confirmation");
                    setAgeVerificationPageLeave(false);
                    break;
                case PAGE_TYPE_BIZSIREN_AGE_VERIFICATION:
                    title = ResourcesUtil.getString(mActivity, "kr_age_confirmation");
                    break;
                case PAGE_TYPE_PARENTAL_VERIFICATION:
                case PAGE_TYPE_PARENTAL_VERIFICATION_CONFIRM:
                    title = ResourcesUtil.getString(mActivity, "kr_parental_confirmation");
                    setAgeVerificationPageLeave(false);
                    break;
            }
        }
        setWebViewTitle(title);
    }

    /**
     * An empty or null title is ignored; otherwise both the stored viewTitle and the shown text
     * change on the UI thread.
     */
    public void setWebViewTitle(String title){
        if(!TextUtils.isEmpty(title)) {
            ThreadManager.runOnUiThread(()-> {
                setViewTitle(title);
                tv_title.setText(title);
            });
        }
    }

    public boolean isAgeVerificationPageLeave() {
        return ageVerificationPageLeave;
    }

    public void setAgeVerificationPageLeave(boolean ageVerificationPageLeave) {
        this.ageVerificationPageLeave = ageVerificationPageLeave;
    }

    public void setNoNeedHandleOrientation(boolean noNeedHandleOrientation) {
        this.noNeedHandleOrientation = noNeedHandleOrientation;
    }

    /**
     * Returns null once releaseWebView has run.
     */
    public BridgeWebView getWbAgreement(){
        return this.wb_agreement;
    }
}
