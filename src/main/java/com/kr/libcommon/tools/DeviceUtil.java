/*
 * Device facts. The id is read from SpUtils with an empty default, so the string branch is used;
 * when it is empty, a random UUID is made and saved, and later calls return the saved one until
 * the app's data is cleared.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device facts: a stable device id made once and kept, and the device's language.
 */
public class DeviceUtil {

    private static final String KEY_DEVICE_ID = "kr_device_id";

    public static String getDeviceID() {
        String deviceId = (String) SpUtils.getValue(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SpUtils.putValue(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static String getLanguage(Context context) {
        // The first locale in the configuration's list, as a language code: a US English locale
        // gives en.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }
}
