/*
 * Reply of the pay/types request. BasePayServices.pay keeps propInfo and passes the whole data to
 * showPayListDialog. The chosen PayType and the orderToken later go to KrPayServer.order as
 * pay_type_id and order_token.
 */
package com.kr.libcommon.model;

import java.util.List;

/**
 * The server's reply to a pay list request: the product shown to the user, the pay methods to
 * choose from, and the token that a following order must send back.
 */
public class PayTypeResult extends BaseResult {

    /**
     * A reply with code 0 but no data is turned into an error by BasePayServices.pay.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private PropInfo propInfo;
        /**
         * Null when the reply has no list, so callers check it before iterating.
         */
        private List<PayType> payTypeList;
        /**
         * Must be sent back unchanged with the order of the same pay flow.
         */
        private String orderToken;

        public PropInfo getPropInfo() {
            return propInfo;
        }

        public List<PayType> getPayTypeList() {
            return payTypeList;
        }

        // The name is spelled this way because callers use it so.
        public String getOderToken() {
            return orderToken;
        }

        public static class PropInfo {

            private String name;
            private String price;
            private String currency;
            // For example "USD", shown before the price.
            private String currencyCode;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getCurrency() {
                return currency;
            }

            public String getCurrencyCode() {
                return currencyCode;
            }
        }

        public static class PayType {

            /**
             * Sent as pay_type_id, turned into a string by String.valueOf, when ordering.
             */
            private int id;
            private String name;
            // URL of the method's icon.
            private String icon;
            private String payChannel;
            private String orderType;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getPayChannel() {
                return payChannel;
            }

            public String getOrderType() {
                return orderType;
            }
        }
    }
}
