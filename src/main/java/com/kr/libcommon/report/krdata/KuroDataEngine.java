/*
 * Wraps the KuroDataSDK analytics client in a single shared instance. init reads the host, app id
 * and debug flag from the common config and builds the client, and only after that do login,
 * logout and track forward anything. Each of those three returns silently while mIsAvailable is
 * false. setSuperProperties and getDid ignore that flag and only check that the client object
 * exists.
 */
package com.kr.libcommon.report.krdata;

import android.content.Context;
import android.text.TextUtils;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.CpLogger;
import com.kuro.data.KRConfig;
import com.kuro.data.KRFirstEvent;
import com.kuro.data.KuroDataSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KuroDataEngine {
    private static final String TAG = KuroDataEngine.class.getName();

    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile KuroDataEngine INSTANCE;
    private KuroDataSDK mKuroDataSDK;
    /**
     * Becomes true only at the end of a fully successful init and is never reset.
     */
    private boolean mIsAvailable = false;

    private KuroDataEngine() {
    }

    public static KuroDataEngine getInstance() {
        if (INSTANCE == null) {
            synchronized (KuroDataEngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KuroDataEngine();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Turns on multiprocess mode and auto-tracking of install, start and end events. A positive
     * in_systemTime calibrates the SDK clock, and zero or a negative value leaves it alone.
     * Returns this on success, and null if init already ran or any check fails.
     */
    public KuroDataEngine init(Context in_context, long in_systemTime, JSONObject in_PublicProps) {
        if (mIsAvailable) {
            return null;
        }

        if (null == in_context) {
            CpLogger.e(TAG, "context is null!");
            return null;
        }
        ConfingInfo configJson = CommonUtils.getConfig();
        if (null == configJson) {
            CpLogger.e(TAG, "kr_sdk_config.json is null!!!");
            return null;
        }

        String krDataHost = configJson.getKr_data_host();
        if (TextUtils.isEmpty(krDataHost)) {
            CpLogger.e(TAG, "krDataHost is empty!");
            return null;
        }
        String krDataAppId = configJson.getKr_data_appid();
        if (TextUtils.isEmpty(krDataAppId)) {
            CpLogger.e(TAG, "krDataAppId is empty!");
            return null;
        }
        boolean isDbgMode = configJson.isKr_te_debug_enable();
        KRConfig config = KRConfig.getInstance(in_context, krDataAppId, krDataHost);
        config.setMutiprocess(true);
        KuroDataSDK.enableTrackLog(isDbgMode);
        List<KuroDataSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(KuroDataSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(KuroDataSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(KuroDataSDK.AutoTrackEventType.APP_END);
        mKuroDataSDK = KuroDataSDK.sharedInstance(config);
        mKuroDataSDK.setSuperProperties(in_PublicProps);
        mKuroDataSDK.enableAutoTrack(eventTypeList);

        if (in_systemTime > 0) {
            KuroDataSDK.calibrateTime(in_systemTime);
        }

        // Set last, so any failed check above leaves the engine unavailable and a later init call
        // can try again.
        mIsAvailable = true;

        return this;
    }

    public void login(String in_accountId) {
        if (!isAvailable()) {
            return;
        }

        if (null != mKuroDataSDK) {
            mKuroDataSDK.login(in_accountId);
        }
    }

    public void logout() {
        if (!isAvailable()) {
            return;
        }

        if (null != mKuroDataSDK) {
            mKuroDataSDK.logout();
        }
    }

    public void track(String in_eventName, JSONObject in_eventProperties) {
        if (!isAvailable()) {
            return;
        }

        if (null != mKuroDataSDK) {
            // A non-empty "#first_check_id" routes the event through KRFirstEvent. For example,
            // {"#first_check_id":"abc","level":3} sends a first-event with properties {"level":3}
            // and check id "abc". The key is removed from the caller's own JSONObject.
            if (in_eventProperties != null && in_eventProperties.has("#first_check_id")) {
                String firstCheckId = in_eventProperties.optString("#first_check_id");
                if (!TextUtils.isEmpty(firstCheckId)) {
                    in_eventProperties.remove("#first_check_id");
                    KRFirstEvent firstEvent = new KRFirstEvent(in_eventName, in_eventProperties);
                    firstEvent.setFirstCheckId(firstCheckId);
                    mKuroDataSDK.track(firstEvent);
                    return;
                }
            }
            // Reached when there is no properties object, no check-id key, or an empty check id.
            // In the empty case the key stays in the properties.
            mKuroDataSDK.track(in_eventName, in_eventProperties);
        }
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Not gated by isAvailable. It acts whenever init has got as far as creating the client.
     */
    public void setSuperProperties(JSONObject in_jsonObject) {
        if (null != mKuroDataSDK) {
            mKuroDataSDK.setSuperProperties(in_jsonObject);
        }
    }

    @SuppressWarnings("unused")
    public String getDid() {
        if (null == mKuroDataSDK) {
            return "";
        }

        return mKuroDataSDK.getDeviceId();
    }
}
