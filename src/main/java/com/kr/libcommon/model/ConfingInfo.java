/*
 * Holds the SDK settings behind getters only, with no setters, so the fields are filled by
 * reflective parsing. A setting that is absent stays null, or false for kr_te_debug_enable.
 */
package com.kr.libcommon.model;

/**
 * The SDK's settings, as kr_sdk_config.json in the assets holds them.
 */
public class ConfingInfo {

    private String kr_te_host;
    private String kr_te_appid;
    private boolean kr_te_debug_enable;
    private String kr_data_host;
    private String kr_data_appid;
    /**
     * The base address that CommonBridge extends with source and type query parameters.
     */
    private String kr_customer_service_url;

    public String getKr_te_host() {
        return kr_te_host;
    }

    public String getKr_te_appid() {
        return kr_te_appid;
    }

    public boolean isKr_te_debug_enable() {
        return kr_te_debug_enable;
    }

    public String getKr_data_host() {
        return kr_data_host;
    }

    public String getKr_data_appid() {
        return kr_data_appid;
    }

    public String getKr_customer_service_url() {
        return kr_customer_service_url;
    }
}
