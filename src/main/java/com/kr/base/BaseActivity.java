/*
 * Base activity that passes each new base context through MultiLanguageUtil.attachBaseContext
 * before the framework attaches it, so resources load with the locale chosen there; both overrides
 * log at error level under the subclass's simple name.
 */
package com.kr.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.kr.languagelib.MultiLanguageUtil;

public class BaseActivity extends Activity {

    protected String TAG = getClass().getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.e(TAG, "attachBaseContext");
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

}
