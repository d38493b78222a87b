/*
 * Runs one named SDK method for the page and answers through the callback exactly once. The page's
 * data names the method under "method", the field listed in invokeSdkMethod_params. "logout" goes
 * to the activity and "getLanguage" returns the saved language, both with code 0. Any other name
 * gets WebViewHandler's error.
 */
package com.kr.sdk.widget.jsbridge.personal.hero;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.sdk.web.KRWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK methods that the account centre page may invoke: {"method": name}.
 */
public class CustomWebInterface {

    public static final String[] invokeSdkMethod_params = {"method"};

    public static void invokeSdkMethodNew(WebViewHandler webViewHandler, JSONObject invokeData,
                                          WebViewHandler.InvokeCallback callback, KRWebViewActivity activity) {
        // A missing field matches no case and gets the unknown-method error.
        String method = invokeData.optString("method");
        JSONObject result = new JSONObject();
        try {
            switch (method) {
                case "logout":
                    activity.logout();
                    break;
                case "getLanguage":
                    result.put("data", MultiLanguageUtil.getInstance().getLanguage());
                    break;
                default:
                    // Returns straight after, so the page never gets a second answer.
                    callback.onResult(WebViewHandler.error("unknown method " + method));
                    return;
            }
            // For example, getLanguage answers {"data": language, "code": 0} and logout answers
            // {"code": 0}.
            result.put("code", 0);
        } catch (JSONException ignored) {
        }
        // A JSONException is swallowed, so a failed put still sends whatever result already holds.
        callback.onResult(result);
    }
}
