/*
 * Reply of pay/query; the status is read through data, which is null when the reply omits it.
 */
package com.kr.libcommon.model;

/**
 * The server's reply to an order status query.
 */
public class QueryOrderResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        // 0 means paid, 1 means not paid yet.
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
