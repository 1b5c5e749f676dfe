package com.huawei.game.gamekit;

import android.content.Context;

/**
 * Stand-in for Huawei GameKit's GameManager (not available here): the device does not support
 * GameKit, so registering a game fails and nothing is sent.
 */
public class GameManager {
    private static final GameManager INSTANCE = new GameManager();

    public interface GameCallBack {
        void onPhoneInfoUpdated(String jsonRet);
    }

    public static GameManager getGameManager() {
        return INSTANCE;
    }

    public boolean registerGame(String packageName, GameCallBack callBack, Context context) {
        return false;
    }

    public boolean updateGameAppInfo(String gameInfo) {
        return false;
    }
}
