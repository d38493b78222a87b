/*
 * Opens the customer service web page on the current foreground activity, adding the caller's
 * source and type to the configured address as query parameters.
 */
package com.kr.libcommon.commonbridge;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.kr.libcommon.tools.ApplicationHelper;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.sdk.web.KRWebViewActivity;

/**
 * The SDK's shared pages.
 */
public enum CommonBridge {
    INSTANCE;

    /**
     * Customer service: the page at the configured address, told where it was opened from.
     */
    public void showCustomerService(int source, int type) {
        Activity activity = ApplicationHelper.getCurrentActivity();
        // With no tracked current activity, for example before any activity was created or after
        // the current one was destroyed, nothing opens.
        if (activity == null) {
            return;
        }
        // For source 1 and type 2, an address with no query gains ?source=1&type=2, and an address
        // that has a query keeps it and gets both parameters after it.
        String url = Uri.parse(CommonUtils.getConfig().getKr_customer_service_url()).buildUpon()
                .appendQueryParameter("source", String.valueOf(source))
                .appendQueryParameter("type", String.valueOf(type)).build().toString();
        OpenKrWebViewUtil.openNormalKrWebView(activity, View.VISIBLE, 0, "", url, "", "",
                KRWebViewActivity.INTENT_TYPE_SDK_NORMAL, true, false, false, result -> true);
    }
}
