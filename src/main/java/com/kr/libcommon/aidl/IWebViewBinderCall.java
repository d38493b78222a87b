/*
 * Declares the one callback that a page's host carries out, logout.
 */
package com.kr.libcommon.aidl;

/**
 * What a web page's host activity does for the page.
 */
public interface IWebViewBinderCall {

    void logout();
}
