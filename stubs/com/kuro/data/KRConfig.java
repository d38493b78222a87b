// Stand-in for the com.kuro.data reporting SDK config. It sends nothing; it only keeps
// what it is given and logs it.
package com.kuro.data;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class KRConfig {
    private static final String TAG = "KRConfig";
    private static final Map<String, KRConfig> sInstances = new HashMap<>();

    private final Context mContext;
    private final String mAppId;
    private final String mServerUrl;
    private boolean mMutiprocess;

    private KRConfig(Context context, String appId, String serverUrl) {
        mContext = context;
        mAppId = appId;
        mServerUrl = serverUrl;
    }

    /** Returns one config per appId; the first call for an appId fixes its server URL. */
    public static synchronized KRConfig getInstance(Context context, String appId,
            String serverUrl) {
        KRConfig config = sInstances.get(appId);
        if (config == null) {
            config = new KRConfig(context, appId, serverUrl);
            sInstances.put(appId, config);
            Log.i(TAG, "getInstance appId=" + appId + " serverUrl=" + serverUrl);
        }
        return config;
    }

    public void setMutiprocess(boolean mutiprocess) {
        mMutiprocess = mutiprocess;
        Log.i(TAG, "setMutiprocess " + mutiprocess + " appId=" + mAppId);
    }

    String getAppId() {
        return mAppId;
    }
}
