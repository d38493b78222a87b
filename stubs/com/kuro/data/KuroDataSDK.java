// Stand-in for the com.kuro.data reporting SDK. It sends nothing: tracked events are kept
// in memory (see getTracked) and logged.
package com.kuro.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
    private final List<JSONObject> mTracked = new ArrayList<>();
    private final List<AutoTrackEventType> mAutoTrack = new ArrayList<>();
    private JSONObject mSuperProperties = new JSONObject();
    private String mAccountId;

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

    /** Replaces the super properties; null clears them. */
    public synchronized void setSuperProperties(JSONObject superProperties) {
        mSuperProperties = copy(superProperties);
        Log.i(TAG, "setSuperProperties " + mSuperProperties);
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

    public synchronized void login(String accountId) {
        mAccountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public synchronized void logout() {
        Log.i(TAG, "logout " + mAccountId);
        mAccountId = null;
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
    public synchronized List<JSONObject> getTracked() {
        return new ArrayList<>(mTracked);
    }

    private synchronized void record(String eventName, JSONObject properties,
            String firstCheckId) {
        JSONObject merged = copy(mSuperProperties);
        putAll(merged, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName);
            if (firstCheckId != null) {
                event.put("#first_check_id", firstCheckId);
            }
            // A null account id leaves the key out.
            event.put("#account_id", mAccountId);
            // No identify here, so the distinct id is the device id.
            event.put("#distinct_id", mDeviceId);
            event.put("properties", merged);
        } catch (JSONException e) {
            Log.e(TAG, "track failed for " + eventName, e);
            return;
        }
        mTracked.add(event);
        Log.i(TAG, "track " + event);
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject result = new JSONObject();
        putAll(result, source);
        return result;
    }

    private static void putAll(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                Log.e(TAG, "copy failed for key " + key, e);
            }
        }
    }
}
