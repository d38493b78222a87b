/*
 * Small SDK helpers: the settings file from assets is parsed once with Gson and kept in a static
 * field, a string resource is looked up by name, and a URL is opened in a browser. Each helper
 * reaches the application through AppGlobals, so AppGlobals must be set before the first call.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.model.ConfingInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class CommonUtils {

    private static final String TAG = "CommonUtils";
    private static final String CONFIG_FILE = "kr_sdk_config.json";
    /**
     * Stays null after a failed read, so each later getConfig call tries the asset again.
     */
    private static ConfingInfo sConfig;

    /**
     * The SDK's settings from assets/kr_sdk_config.json, read once; null when the file can't be
     * read.
     */
    public static ConfingInfo getConfig() {
        if (sConfig == null) {
            try (Reader reader = new InputStreamReader(AppGlobals.getApplication().getAssets().open(CONFIG_FILE),
                    StandardCharsets.UTF_8)) {
                sConfig = new Gson().fromJson(reader, ConfingInfo.class);
            } catch (Exception e) {
                CpLogger.e(TAG, CONFIG_FILE + " read failed: " + e.getMessage());
            }
        }
        return sConfig;
    }

    public static String getNetworkConnectionFailureTips() {
        // The string is found by name; if the app has no such string the id is 0, and getString
        // then throws.
        return ResourcesUtil.getString(AppGlobals.getApplication(), "kr_network_connection_failure");
    }

    public static void jumpUriToBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
