/*
 * Links the game to the SDK. init stores the activity and application for later lookups, sets the
 * language and starts both analytics engines; login and logout keep the access token in
 * CommonManager and tell the engines about the account.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.report.krdata.KuroDataEngine;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;

import org.json.JSONObject;

/**
 * The SDK's entry for the game: its start, the login token it hands over, and logout.
 */
public class PluginUtils {

    private static final PluginUtils sInstance = new PluginUtils();

    public static PluginUtils getInstance() {
        return sInstance;
    }

    /**
     * The SDK's start, called once by the game with its activity.
     */
    public void init(Activity gameActivity) {
        CommonManager.getInstance().setGameActivity(gameActivity);
        // AppGlobals is set early because CommonUtils, SpUtils and the other helpers in this
        // package reach the application only through it.
        AppGlobals.init(gameActivity.getApplication());
        ApplicationHelper.register(gameActivity.getApplication());
        ApplicationHelper.addActivity(gameActivity);
        MultiLanguageUtil.getInstance().saveSystemCurrentLanguage(gameActivity);
        MultiLanguageUtil.getInstance().setConfiguration(gameActivity);
        // KuroData starts first, so that ThinkingData's start events and failures reach it.
        KuroDataEngine.getInstance().init(gameActivity, 0, new JSONObject());
        ThinkingDataHelper.getInstance().init(gameActivity, 0, new JSONObject(), false);
    }

    /**
     * The game's sign-in hands over the account and its login token.
     */
    public void login(String accountId, String accessToken) {
        // The token is stored before the engines are told, so it is already in place when the
        // account is reported.
        CommonManager.getInstance().setAccessToken(accessToken);
        ThinkingDataHelper.getInstance().loginSuccess(accountId);
        KuroDataEngine.getInstance().login(accountId);
    }

    public void logout(Activity activity) {
        CommonManager.getInstance().setAccessToken(null);
        ThinkingDataHelper.getInstance().logout();
        KuroDataEngine.getInstance().logout();
    }

    public boolean isCustomerServiceAvailable() {
        ConfingInfo config = CommonUtils.getConfig();
        // False when the settings file could not be read or has no customer service URL.
        return config != null && !TextUtils.isEmpty(config.getKr_customer_service_url());
    }
}
