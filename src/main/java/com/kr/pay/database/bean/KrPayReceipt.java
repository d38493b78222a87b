/*
 * Holds one purchase as it is stored in the receipts table. The order number, purchase token,
 * purchase JSON and signature are fixed; only the reported flag can change.
 */
package com.kr.pay.database.bean;

/**
 * A Google Play purchase kept until the pay server has it.
 */
public class KrPayReceipt {

    private final String orderNum;
    private final String purchaseToken;
    private final String purchaseJson;
    private final String signature;
    /**
     * 0 means not yet reported and 1 means reported, which is how KrDatabase's query and the order
     * dialog read it.
     */
    private int reported;

    public KrPayReceipt(String orderNum, String purchaseToken, String purchaseJson, String signature, int reported) {
        this.orderNum = orderNum;
        this.purchaseToken = purchaseToken;
        this.purchaseJson = purchaseJson;
        this.signature = signature;
        this.reported = reported;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseJson() {
        return purchaseJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getReported() {
        return reported;
    }

    /**
     * Changes only this object; the stored row changes when the receipt is saved again with update
     * set.
     */
    public void setReported(int reported) {
        this.reported = reported;
    }
}
