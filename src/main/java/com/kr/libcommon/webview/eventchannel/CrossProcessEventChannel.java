/*
 * Event channel for a web view in another process; logout receives the activity but does nothing.
 */
package com.kr.libcommon.webview.eventchannel;

import android.app.Activity;

/**
 * Event channel for a WebView running in a separate process; events are currently ignored.
 *
 */
public class CrossProcessEventChannel implements IKRWebViewEventChannel {
    @Override
    public void logout(Activity activity) {
    }
}
