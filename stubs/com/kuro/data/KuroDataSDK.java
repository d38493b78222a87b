// Stand-in for the com.kuro.data reporting SDK. It sends nothing: tracked events are kept
// in memory (see getTracked) and logged.
package com.kuro.data;

import android.util.Log;

import com.kr.stub.analytics.EventRecorder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KuroDataSDK {
    private static final String TAG = "KuroDataSDK";
    private static final Map<String, KuroDataSDK> sInstances = new HashMap<>();
    private static boolean sTrackLog;
    private static long sCalibratedTime;

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END
    }

    private final KRConfig mConfig;
    private final String mDeviceId = UUID.randomUUID().toString();
    private final EventRecorder mRecorder = new EventRecorder(TAG);
    private final List<AutoTrackEventType> mAutoTrack = new ArrayList<>();

    private KuroDataSDK(KRConfig config) {
        mConfig = config;
    }

    public static synchronized void enableTrackLog(boolean enable) {
        sTrackLog = enable;
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public static synchronized void calibrateTime(long timestamp) {
        sCalibratedTime = timestamp;
        Log.i(TAG, "calibrateTime " + timestamp);
    }

    /** Returns one instance per appId of the config; null config gives null. */
    public static synchronized KuroDataSDK sharedInstance(KRConfig config) {
        if (config == null) {
            Log.w(TAG, "sharedInstance called with null config");
            return null;
        }
        KuroDataSDK sdk = sInstances.get(config.getAppId());
        if (sdk == null) {
            sdk = new KuroDataSDK(config);
            sInstances.put(config.getAppId(), sdk);
            Log.i(TAG, "sharedInstance created for appId=" + config.getAppId());
        }
        return sdk;
    }

    public void setSuperProperties(JSONObject superProperties) {
        mRecorder.setSuperProperties(superProperties);
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        mAutoTrack.clear();
        if (eventTypes != null) {
            mAutoTrack.addAll(eventTypes);
        }
        Log.i(TAG, "enableAutoTrack " + mAutoTrack);
    }

    /** A random id made once per instance. */
    public String getDeviceId() {
        return mDeviceId;
    }

    public void login(String accountId) {
        mRecorder.login(accountId);
    }

    public void logout() {
        mRecorder.logout();
    }

    public void track(String eventName, JSONObject properties) {
        record(eventName, properties, null);
    }

    public void track(KRFirstEvent event) {
        if (event == null) {
            Log.w(TAG, "track called with null event");
            return;
        }
        record(event.getEventName(), event.getProperties(), event.getFirstCheckId());
    }

    /** Test hook: a copy of every event tracked so far, oldest first. */
    public List<JSONObject> getTracked() {
        return mRecorder.getTracked();
    }

    private void record(String eventName, JSONObject properties, String firstCheckId) {
        mRecorder.record(eventName, properties, firstCheckId, mDeviceId);
    }
}
