/*
 * Describes an order that the game builds and that is never changed after construction.
 * KrPayServer.orderParams copies its five fields into the form of both the pay types request and
 * the order request.
 */
package com.kr.libcommon.model;

/**
 * What the game orders. The game builds it and the SDK sends its fields to the pay server.
 */
public class OrderInfo {

    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * Price and currency are strings that are sent as given, with no number parsing done here.
     */
    private String price;
    private String currency;

    /**
     * Null arguments are accepted here, and KrPayServer sends a null field as an empty form value.
     */
    public OrderInfo(String cpOrderId, String productId, String productName, String price, String currency) {
        this.cpOrderId = cpOrderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.currency = currency;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
