package com.kr.libcommon.web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Lets a test say how far the page has loaded; ShadowWebView leaves getProgress() at 0. */
@Implements(WebView.class)
public class ShadowProgressWebView extends ShadowWebView {

    public static int progress;

    @Implementation
    protected int getProgress() {
        return progress;
    }
}
