/*
 * Process-wide singleton holding the game's activity, a main-looper Handler and the login token.
 * BasePayServices reads the token, and a null or empty token makes pay fail with the login-first
 * tip.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the SDK keeps of the game: its activity and the login token it hands over.
 */
public class CommonManager {

    private static final CommonManager sInstance = new CommonManager();
    /**
     * Created with the class and bound to the main looper, so tasks posted to it from any thread
     * run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Activity mGameActivity;
    private String mAccessToken;

    public static CommonManager getInstance() {
        return sInstance;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        mGameActivity = gameActivity;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
