/*
 * Android keeps one SharedPreferences object per file name, so repeated calls with the same name
 * share one set of data and edits.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.kr.libcommon.global.AppGlobals;

/**
 * Hands out the application's SharedPreferences by file name.
 */
public class SpInstance {

    private static final SpInstance sInstance = new SpInstance();

    public static SpInstance getInstance() {
        return sInstance;
    }

    public SharedPreferences getSp(String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
