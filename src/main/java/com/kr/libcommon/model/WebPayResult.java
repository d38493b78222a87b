/*
 * Mutable holder that is built with the end pages of a web payment and an initial result.
 * setResult replaces the result once the web view reaches one of those pages.
 */
package com.kr.libcommon.model;

/**
 * The pages that end a web payment, and the result once the web view reaches one of them.
 */
public class WebPayResult {

    private String successUrl;
    private String failedUrl;
    private String result;

    public WebPayResult(String successUrl, String failedUrl, String result) {
        this.successUrl = successUrl;
        this.failedUrl = failedUrl;
        this.result = result;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailedUrl() {
        return failedUrl;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
