package com.kr.libcommon.widget.jsbridge;

/**
 * 网页和JS交互的接口
 *
 */
public interface WebViewJavascriptBridge {

    /**
     * Native调用JS，JS回调Native的方法
     *
     * @param callHandlerName 调用JS的方法名
     */
    void sendToWeb(String callHandlerName);

    /**
     * Native调用JS，JS回调Native的方法
     *
     * @param callHandlerName 调用JS的方法名
     * @param handlerParam JS参数
     */
    void sendToWeb(String callHandlerName, Object... handlerParam);

    /**
     * Native调用JS，JS回调Native的方法
     *
     * @param callHandlerName 调用JS的方法名
     * @param webCallBack     回调
     */
    void sendToWeb(String callHandlerName, OnBridgeCallback webCallBack);
}
