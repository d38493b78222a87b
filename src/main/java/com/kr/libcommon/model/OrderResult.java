/*
 * Reply of the pay/order request. BasePayServices.requestSDKOrder hands it, with the chosen pay
 * type, to the subclass's orderWithChannel.
 */
package com.kr.libcommon.model;

/**
 * The server's reply to an order: the order number and the pages of the web payment.
 */
public class OrderResult extends BaseResult {

    /**
     * Null when the reply carries no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String orderNum;
        // Empty when the chosen method has no pay page.
        private String orderUrl;
        private String successUrl;
        private String failedUrl;

        public String getOrderNum() {
            return orderNum;
        }

        public String getOrderUrl() {
            return orderUrl;
        }

        public String getSuccessUrl() {
            return successUrl;
        }

        public String getFailedUrl() {
            return failedUrl;
        }
    }
}
