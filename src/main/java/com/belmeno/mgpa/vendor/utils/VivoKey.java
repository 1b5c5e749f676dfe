package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * Field names of the game data for the vivo services (VendorBridgeBase.getKeyName). Each GameKey
 * goes under its own constant name; keys not listed go under their decimal code.
 */
public enum VivoKey {
    SCENE(GameKey.SCENE),
    FPS(GameKey.FPS),
    FPS_TARGET(GameKey.FPS_TARGET),
    THREAD_TID(GameKey.THREAD_TID),
    USERS_COUNT(GameKey.USERS_COUNT),
    NET_LATENCY(GameKey.NET_LATENCY),
    SERVER_IP(GameKey.SERVER_IP),
    MAIN_VERCODE(GameKey.MAIN_VERCODE),
    SUB_VERCODE(GameKey.SUB_VERCODE),
    HD_MODEL(GameKey.HD_MODEL),
    MODEL_LEVEL(GameKey.MODEL_LEVEL),
    ANTIALIASING(GameKey.ANTIALIASING),
    SHADOW(GameKey.SHADOW),
    SPA_CPU_LEVEL(GameKey.SPA_CPU_LEVEL),
    SPA_GPU_LEVEL(GameKey.SPA_GPU_LEVEL),
    SPA_TARGET_FPS(GameKey.SPA_TARGET_FPS),
    SCENE_IMPORTANCE(GameKey.SCENE_IMPORTANCE),
    BROADCAST_TYPE(GameKey.BROADCAST_TYPE);

    public final GameKey gameKey;
    public final String keyName;

    VivoKey(GameKey gameKey) {
        this.gameKey = gameKey;
        this.keyName = gameKey.name();
    }
}
