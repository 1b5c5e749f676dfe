package com.xiaomi.boostersdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi game booster SDK (not available here): the device does not support the
 * booster, registrations are ignored and queries answer null.
 */
public class GameBoosterManager {

    public static boolean checkIfSupportGameBooster() {
        return false;
    }

    public static void registerThermalControlListener(Context context, GameBoosterEngineCallback callback) {
    }

    public static void registerSystemCallback(Context context, SystemCallback callback) {
    }

    public static String getPlatformShareGameData(int code, String defaultValue) {
        return null;
    }

    public static void updateGameInfo(String gameInfo) {
    }
}
