/*
 * Delivers web view events directly within the same process, forwarding logout with the given
 * activity to the PluginUtils singleton.
 */
package com.kr.libcommon.webview.eventchannel;

import android.app.Activity;

import com.kr.libcommon.tools.PluginUtils;

/**
 * Handle events in the same process with WebView.
 *
 */
public class InProcessEventChannel implements IKRWebViewEventChannel {

    @Override
    public void logout(Activity activity) {
        PluginUtils.getInstance().logout(activity);
    }
}
