// Stand-in for the ThinkingData analytics SDK. It sends nothing: tracked events are kept
// in memory (see getTracked) and logged.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    private static boolean sTrackLog;
    private static long sCalibratedTime;

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END
    }

    private final TDConfig mConfig;
    private final String mDeviceId = UUID.randomUUID().toString();
    private final List<JSONObject> mTracked = new ArrayList<>();
    private final List<AutoTrackEventType> mAutoTrack = new ArrayList<>();
    private final Map<String, Object> mThirdPartyParams = new HashMap<>();
    private JSONObject mSuperProperties = new JSONObject();
    private int mThirdPartyType;
    private String mDistinctId;
    private String mAccountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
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
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            Log.w(TAG, "sharedInstance called with null config");
            return null;
        }
        ThinkingAnalyticsSDK sdk = sInstances.get(config.getAppId());
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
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

    public synchronized void identify(String distinctId) {
        mDistinctId = distinctId;
        Log.i(TAG, "identify " + distinctId);
    }

    public synchronized void enableThirdPartySharing(int type, Map<String, Object> params) {
        mThirdPartyType = type;
        mThirdPartyParams.clear();
        if (params != null) {
            mThirdPartyParams.putAll(params);
        }
        Log.i(TAG, "enableThirdPartySharing type=" + type + " params=" + mThirdPartyParams);
    }

    /** A random id made once per instance. */
    public String getDeviceId() {
        return mDeviceId;
    }

    /** The id given to identify, or the device id before that. */
    public synchronized String getDistinctId() {
        return mDistinctId != null ? mDistinctId : mDeviceId;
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

    public void track(ThinkingAnalyticsEvent event) {
        if (event == null) {
            Log.w(TAG, "track called with null event");
            return;
        }
        String firstCheckId = null;
        if (event instanceof TDFirstEvent) {
            firstCheckId = ((TDFirstEvent) event).getFirstCheckId();
        }
        record(event.getEventName(), event.getProperties(), firstCheckId);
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
            event.put("#distinct_id", getDistinctId());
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
