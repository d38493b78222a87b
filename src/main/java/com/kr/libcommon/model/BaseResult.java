/*
 * KrPayServer fills these fields from the JSON reply, then routes code 0 to onSuccess and any
 * other code, with msg, to onError.
 */
package com.kr.libcommon.model;

/**
 * Common part of every pay server reply. Code 0 means success, and msg explains any other code.
 */
public class BaseResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
