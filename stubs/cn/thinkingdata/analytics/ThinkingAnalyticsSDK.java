// Stand-in for the ThinkingData analytics SDK. It sends nothing: tracked events are kept
// in memory (see getTracked) and logged.
package cn.thinkingdata.analytics;

import android.util.Log;

import com.kr.stub.analytics.EventRecorder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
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
    private final EventRecorder mRecorder = new EventRecorder(TAG);
    private final List<AutoTrackEventType> mAutoTrack = new ArrayList<>();
    private final Map<String, Object> mThirdPartyParams = new HashMap<>();
    private int mThirdPartyType;
    private String mDistinctId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        mConfig = config;
    }

    public static synchronized void enableTrackLog(boolean enable) {
        sTrackLog = enable;
        Log.i(TAG, "enableTrackLog " + enable);
    }

    /**
     * Only stored and logged here, while the analytics SDK uses the calibrated time for event
     * timestamps.
     */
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

    public void setSuperProperties(JSONObject superProperties) {
        mRecorder.setSuperProperties(superProperties);
    }

    /**
     * Only keeps the list. The analytics SDK would track install, start and end events by itself,
     * but no such event is ever recorded here.
     */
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

    public void login(String accountId) {
        mRecorder.login(accountId);
    }

    public void logout() {
        mRecorder.logout();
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
    public List<JSONObject> getTracked() {
        return mRecorder.getTracked();
    }

    private void record(String eventName, JSONObject properties, String firstCheckId) {
        mRecorder.record(eventName, properties, firstCheckId, getDistinctId());
    }
}
