package com.samsung.android.game.gamelibnew;

import android.content.Context;

/**
 * Stand-in for the newer Samsung game library's GameServiceHelper (not available here): the device
 * has no Samsung game service, so initialising fails and nothing is sent.
 */
public class GameServiceHelper {

    public interface Listener {
        void resultCallBack(int dataId, int result);

        void systemCallBack(int tempState);
    }

    public static boolean initialize(Context context, Listener listener) {
        return false;
    }

    public static boolean setGameInfo(String gameInfo) {
        return false;
    }
}
