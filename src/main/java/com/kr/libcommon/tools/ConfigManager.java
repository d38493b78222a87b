/*
 * Reads the game id from the HG_GAME_ID string resource of custom.android.res, through the
 * application in AppGlobals; there is one shared instance, and it holds no state.
 */
package com.kr.libcommon.tools;

import com.kr.libcommon.global.AppGlobals;

/**
 * The game's settings from its string resources.
 */
public class ConfigManager {

    private static final ConfigManager sInstance = new ConfigManager();

    public static ConfigManager GetInstance() {
        return sInstance;
    }

    public String getGameID() {
        return AppGlobals.getApplication().getString(custom.android.res.R.string.HG_GAME_ID);
    }
}
