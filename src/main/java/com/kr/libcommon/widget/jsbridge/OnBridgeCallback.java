package com.kr.libcommon.widget.jsbridge;

/**
 * JS回调接口
 *
 */
public interface OnBridgeCallback {
    /**
     * WebView执行reponse后，H5的回调函数，response有返回值时调用
     *
     * @param callbackData 回调数据
     */
    void onCallBack(String callbackData);
}
