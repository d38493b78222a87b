/*
 * Wraps the ThinkingAnalyticsSDK client as a lazily created singleton. init reads the host, app id
 * and debug flag from the common config, builds the client and identifies it by the device ID. It
 * then enables third-party sharing and reports success or the failure reason through
 * EventsReportedUtil. Login, logout and both report overloads do nothing until init sets
 * mIsAvailable, and every SDK call is wrapped so an exception is only logged. setSuperProperties
 * and the id getters skip that flag. Before init, their call on the null client throws, the
 * exception is caught and logged, and the getters return an empty string.
 */
package com.kr.libcommon.report.thinkingdata;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.TDFirstEvent;
import cn.thinkingdata.analytics.ThinkingAnalyticsEvent;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingDataHelper {

    /**
     * The holder class is initialised on the first getInstance call, so sInstance is created once
     * and lazily, with the JVM's class initialisation handling concurrent callers.
     */
    private static final class InstanceHolder {
        static final ThinkingDataHelper sInstance = new ThinkingDataHelper();
    }

    private ThinkingAnalyticsSDK mThinkingAnalyticsSDK;

    private ThinkingDataHelper() {
    }

    public static final ThinkingDataHelper getInstance() {
        return ThinkingDataHelper.InstanceHolder.sInstance;
    }

    private boolean mIsAvailable = false;
    private boolean mIsAppsFlyerEnable = false;

    /**
     * Each failed config check reports its reason and returns with the helper still unavailable,
     * so a later call can retry. An exception while building the client is logged and reported
     * with its message as the reason. A positive in_systemTime calibrates the SDK clock.
     */
    public void init(Context in_context, long in_systemTime, JSONObject in_PublicProps, boolean in_isTEAppsFlyerEnabled) {
        if (mIsAvailable) {
            return;
        }

        if (null == in_context) {
            reportInitFailed("context is null!");
            return;
        }

        ConfingInfo pluginConfigJson = CommonUtils.getConfig();
        if (null == pluginConfigJson) {
            reportInitFailed("plugin configJson is null!");
            return;
        }
        String teHost = pluginConfigJson.getKr_te_host();
        if (TextUtils.isEmpty(teHost)) {
            reportInitFailed("teHost is empty!");
            return;
        }
        String teAppId = pluginConfigJson.getKr_te_appid();
        if (TextUtils.isEmpty(teAppId)) {
            reportInitFailed("teAppId is empty!");
            return;
        }
        boolean isDbgMode = pluginConfigJson.isKr_te_debug_enable();
        mIsAppsFlyerEnable = in_isTEAppsFlyerEnabled;
        try {
            TDConfig config = TDConfig.getInstance(in_context, teAppId, teHost);
            config.setMutiprocess(true);
            ThinkingAnalyticsSDK.enableTrackLog(isDbgMode);
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
            mThinkingAnalyticsSDK.setSuperProperties(in_PublicProps);
            mThinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
            // Sets the SDK identity to the device ID before third-party sharing is enabled with
            // the same ID.
            mThinkingAnalyticsSDK.identify(DeviceUtil.getDeviceID());
            enableThirdPartySharing();
            if (in_systemTime > 0) {
                ThinkingAnalyticsSDK.calibrateTime(in_systemTime);
            }
            // Set once the client is configured and before success is reported, so a failure in
            // the success reporting below still leaves the helper usable.
            mIsAvailable = true;

            EventsReportedUtil.getInstance().ss_init_succ();
            // A first_ssdid event is sent only when the SDK returns a non-empty device id.
            String ssdid = mThinkingAnalyticsSDK.getDeviceId();
            if (!TextUtils.isEmpty(ssdid)) {
                EventsReportedUtil.getInstance().first_ssdid(ssdid);
            }
        } catch (Exception e) {
            LogUtil.e(e);

            reportInitFailed(e.getMessage());
        }
    }

    /**
     * Writes the reason to the log and sends shushu_init_fail with code -1 and that reason.
     */
    private void reportInitFailed(String reason) {
        LogUtil.openLog(reason);
        EventsReportedUtil.getInstance().shushu_init_fail(-1, reason);
    }

    public void loginSuccess(String in_accountId) {
        if (!isAvailable()){
            return;
        }

        try {
            mThinkingAnalyticsSDK.login(in_accountId);
            // Sharing is sent again after login with the same game id and device id properties.
            enableThirdPartySharing();
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    public void logout(){
        if (!isAvailable()){
            return;
        }

        try {
            mThinkingAnalyticsSDK.logout();
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    public void report(String in_eventName, JSONObject in_params){
        if (!isAvailable()){
            return;
        }

        try {
            // A non-empty "#first_check_id" turns the call into a TDFirstEvent. For example,
            // {"#first_check_id":"abc","level":3} tracks a first-event with properties {"level":3}
            // and check id "abc". The key is removed from the caller's JSONObject. An empty id
            // leaves the key in place and falls through to a plain track.
            if (in_params != null && in_params.has("#first_check_id")) {
                String firstCheckId = in_params.optString("#first_check_id");
                if (!TextUtils.isEmpty(firstCheckId)) {
                    in_params.remove("#first_check_id");
                    TDFirstEvent firstEvent = new TDFirstEvent(in_eventName, in_params);
                    firstEvent.setFirstCheckId(firstCheckId);
                    mThinkingAnalyticsSDK.track(firstEvent);
                    return;
                }
            }
            mThinkingAnalyticsSDK.track(in_eventName, in_params);
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    /**
     * Passes an already-built event straight to the SDK, with no check-id handling.
     */
    public void report(ThinkingAnalyticsEvent in_thinkingEvent){
        if (!isAvailable()){
            return;
        }

        try {
            mThinkingAnalyticsSDK.track(in_thinkingEvent);
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    public boolean isAvailable(){
        return mIsAvailable;
    }

    public void setSuperProperties(JSONObject publicProps){
        try {
            mThinkingAnalyticsSDK.setSuperProperties(publicProps);
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    /**
     * Builds the shared properties from the configured game id and DeviceUtil's device ID. It runs
     * during init and after each successful login.
     */
    public void enableThirdPartySharing(){
        Map<String, Object> kurogameProperties = new HashMap<>();
        String gameId = ConfigManager.GetInstance().getGameID();
        kurogameProperties.put("game_id", gameId);
        String bdid = DeviceUtil.getDeviceID();
        kurogameProperties.put("did", bdid);

        enableThirdPartySharing(kurogameProperties);
    }

    private void enableThirdPartySharing(Map<String, Object> kurogameProperties){
        try {
            mThinkingAnalyticsSDK.enableThirdPartySharing(1, kurogameProperties);
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    /**
     * Returns the SDK's distinct id, or an empty string if the call throws, including before init
     * has created the client.
     */
    public String getDistinctId(){
        try {
            return mThinkingAnalyticsSDK.getDistinctId();
        }catch (Exception ex){
            LogUtil.e(ex);
        }

        return "";
    }

    /**
     * Same fallback as getDistinctId: an empty string when the SDK call throws.
     */
    public String getSsDid(){
        try {
            return mThinkingAnalyticsSDK.getDeviceId();
        }catch (Exception ex){
            LogUtil.e(ex);
        }

        return "";
    }
}
