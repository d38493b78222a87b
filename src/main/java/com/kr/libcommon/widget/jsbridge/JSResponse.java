/*
 * Holds one reply from the page: the id it answers and its data.
 */
package com.kr.libcommon.widget.jsbridge;

/**
 * WebView回调参数
 *
 */
class JSResponse {
    public String responseId;
    public String responseData;
}
