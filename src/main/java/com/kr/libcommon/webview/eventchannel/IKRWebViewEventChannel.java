/*
 * Declares the events a web view sends to its host activity; each implementation decides how
 * logout is delivered.
 */
package com.kr.libcommon.webview.eventchannel;

import android.app.Activity;

/**
 * A unified channel for handling all the interaction events between WebView and Activity.
 * Use this to transfer event between different processes.
 *
 */

public interface IKRWebViewEventChannel {
    void logout(Activity activity);
}
