/*
 * Shadows WebView through two static fields that keep the last value set until a test resets them,
 * as KRWebViewTest's setUp does.
 */
package com.kr.libcommon.web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Lets a test say how far the page has loaded, since ShadowWebView leaves getProgress() at 0, and
 * see whether remote debugging was last turned on or off.
 */
@Implements(WebView.class)
public class ShadowProgressWebView extends ShadowWebView {

    public static int progress;

    /**
     * Stays null until setWebContentsDebuggingEnabled runs, so a test can tell "never called"
     * apart from "called with false".
     */
    public static Boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }
}
