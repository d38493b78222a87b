package com.kr.libcommon.widget.jsbridge;

/**
 * WebView请求参数
 *
 */
class JSRequest {
    /**
     * 要调用JS的方法名称，解析response时需要
     */
    public String handlerName;
    /**
     * 参数数据，解析response时需要
     */
    public String data;
    /**
     * JS回调方法名称
     */
    public String callbackId;
}
