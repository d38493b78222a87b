/*
 * A single static listener slot: notify forwards a focus change to the listener set last and drops
 * the change silently while none is set.
 */
package com.kr.libcommon.manager;

/**
 * Hands the game's focus (false while the SDK covers the game) to the listener that the game sets.
 */
public class GameFocusManager {

    public interface OnGameFocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    private static OnGameFocusListener sListener;

    /**
     * Replaces any earlier listener, and null removes it.
     */
    public static void setListener(OnGameFocusListener listener) {
        sListener = listener;
    }

    public static void notify(boolean hasFocus) {
        if (sListener != null) {
            sListener.onFocusChanged(hasFocus);
        }
    }
}
