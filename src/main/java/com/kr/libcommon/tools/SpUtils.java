/*
 * Reads and writes the kr_sdk_sp file, choosing the typed SharedPreferences call from the runtime
 * type of the value or of the default.
 */
package com.kr.libcommon.tools;

import android.content.SharedPreferences;

/**
 * The SDK's own preferences, one file, values stored by their type.
 */
public class SpUtils {

    private static final String SP_NAME = "kr_sdk_sp";

    private static SharedPreferences getSp() {
        return SpInstance.getInstance().getSp(SP_NAME);
    }

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double and null included, is stored as its String.valueOf text: 3.5
            // becomes "3.5" and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    /**
     * Reads a value of the default's type; a missing key gives the default.
     */
    public static Object getValue(String key, Object defValue) {
        SharedPreferences sp = getSp();
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A key stored under another type makes SharedPreferences throw ClassCastException, so
        // reads must use the type the key was written with.
        return sp.getString(key, (String) defValue);
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }
}
