/*
 * Counts the businesses that cover the game, both per key and in total. It reports focus loss to
 * GameFocusManager when the total goes from 0 to 1, and focus return when it falls back to 0.
 */
package com.kr.libcommon.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the SDK's businesses that cover the game: the game loses its focus with the first count
 * and gets it back when none is left.
 */
public class GameFocusManagerV2 {

    private static final GameFocusManagerV2 sInstance = new GameFocusManagerV2();
    private final Map<String, Integer> mBizCounts = new HashMap<>();
    private int mTotal = 0;

    public static GameFocusManagerV2 getInstance() {
        return sInstance;
    }

    public synchronized void increaseBizCount(String biz) {
        Integer count = mBizCounts.get(biz);
        mBizCounts.put(biz, count == null ? 1 : count + 1);
        // For example, increases for two different keys notify false once, and notify true comes
        // only after both have been decreased.
        if (++mTotal == 1) {
            GameFocusManager.notify(false);
        }
    }

    public synchronized void decreaseBizCount(String biz) {
        Integer count = mBizCounts.get(biz);
        // A decrease for a key that is at zero or was never increased is ignored, so the total
        // can't drop below zero.
        if (count == null || count == 0) {
            return;
        }
        mBizCounts.put(biz, count - 1);
        if (--mTotal == 0) {
            GameFocusManager.notify(true);
        }
    }
}
