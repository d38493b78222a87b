/*
 * Hosts one ActivityPop chosen from the start intent: a PersonalCenterDialog when
 * EXTRA_INTENT_TYPE is INTENT_TYPE_PERSONAL_CENTER, otherwise a KRWebView set up from the
 * WebViewInfo extra. Both are subclassed so that dismissing the pop finishes the activity. The
 * activity forwards pause and activity results to whichever pop it holds. The account centre's
 * logout and account cancellation both end in a PluginUtils logout and finish.
 */
package com.kr.sdk.web;

import android.content.Intent;
import android.os.Bundle;

import com.kr.base.BaseActivity;
import com.kr.libcommon.aidl.IWebViewBinderCall;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.web.ui.PersonalCenterDialog;

import java.util.HashMap;

/**
 * Shows a web page, from the WebViewInfo it is started with, or the account centre; it closes with
 * its page.
 */
public class KRWebViewActivity extends BaseActivity implements IWebViewBinderCall {

    public static final String EXTRA_WEB_VIEW_INFO = "web_view_info";
    public static final String EXTRA_INTENT_TYPE = "intent_type";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HTTPS_PARAMS = "https_params";
    public static final String INTENT_TYPE_SDK_NORMAL = "INTENT_TYPE_SDK_NORMAL";
    public static final String INTENT_TYPE_PERSONAL_CENTER = "INTENT_TYPE_PERSONAL_CENTER";

    /**
     * Set in onCreate on both branches, so the later lifecycle methods use it without a null
     * check.
     */
    private ActivityPop mPop;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type, or any other type, takes the normal branch, which then needs
        // EXTRA_WEB_VIEW_INFO.
        if (INTENT_TYPE_PERSONAL_CENTER.equals(intent.getStringExtra(EXTRA_INTENT_TYPE))) {
            PersonalCenterDialog dialog = new PersonalCenterDialog(this,
                    (HashMap<String, Object>) intent.getSerializableExtra(EXTRA_HTTPS_PARAMS)) {
                @Override
                protected boolean onDismissListener(ActivityPop pop) {
                    // The pop's own dismiss handling runs first, and then the activity closes so
                    // no empty screen is left behind.
                    boolean handled = super.onDismissListener(pop);
                    finish();
                    return handled;
                }
            };
            dialog.setUrl(intent.getStringExtra(EXTRA_URL));
            mPop = dialog;
        } else {
            WebViewInfo info = intent.getParcelableExtra(EXTRA_WEB_VIEW_INFO);
            KRWebView webView = new KRWebView(this) {
                @Override
                protected boolean onDismissListener(ActivityPop pop) {
                    boolean handled = super.onDismissListener(pop);
                    finish();
                    // Only the normal web view reports its closing to OpenKrWebViewUtil.
                    OpenKrWebViewUtil.onNormalKrWebViewClosed();
                    return handled;
                }
            };
            // Each setter returns the web view, so the WebViewInfo fields are applied in one chain
            // before show.
            webView.setUrl(info.getUrl()).setViewTitle(info.getWebViewTitle()).setHeadVisibility(info.getHeadVisibility())
                    .setOrientation(info.getOrientation()).setOtherParams(info.getOtherParamsJson());
            mPop = webView;
        }
        mPop.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPop.onActivityPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPop.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void logout() {
        // Logout runs before finish, so PluginUtils gets this activity while it is still live.
        // cancelAccountSuccess reaches the same path.
        PluginUtils.getInstance().logout(this);
        finish();
    }

    /**
     * The account was cancelled in the account centre: the player is logged out.
     */
    public void cancelAccountSuccess() {
        logout();
    }
}
