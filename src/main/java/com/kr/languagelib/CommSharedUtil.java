/*
 * Lazily created singleton over the SharedPreferences file kr_app_info, obtained through
 * SpInstance, with typed getters and setters. The first getInstance call creates it and later
 * calls return the same object. Every write goes through apply, so the in-memory value changes at
 * once while the disk write happens asynchronously and reports no failure.
 */
package com.kr.languagelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.kr.libcommon.tools.SpInstance;

/**
 * SharedPreferences 手动异步提交
 */

public class CommSharedUtil {

    private SharedPreferences sharedPreferences;

    /**
     * Set by the first getInstance call and shared for the rest of the process.
     */
    private static CommSharedUtil helper;

    private static final String SHARED_PATH = "kr_app_info";

    private CommSharedUtil(Context context) {
        sharedPreferences = SpInstance.getInstance().getSp(SHARED_PATH);
    }


    public static CommSharedUtil getInstance(Context context) {
        if (helper == null) {
            helper = new CommSharedUtil(context);
        }
        return helper;
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, so a stored 0 and an absent key look the same; the
        // two-argument getInt lets the caller choose another default.
        return sharedPreferences.getInt(key, 0);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key) {
        // A missing key returns null.
        return sharedPreferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

}
