/*
 * Maps every GameKey except STRATEGY_CHECK to exactly one GameKit field name. keyName is the text
 * that is sent and gameKey is the code it stands for; the constant names are upper-cased forms of
 * keyName, for example MAXFPS carries "MaxFps" for FPS_TARGET (code 3).
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * GameKit field names of the game data (VendorBridgeBase.getKeyName), the same names as
 * HuaweiGameKitBridge.HuaweiInfoKey.
 */
public enum HuaweiKey {
    APPVERSION("AppVersion", GameKey.MAIN_VERCODE),
    RESOURCEVERSION("ResourceVersion", GameKey.SUB_VERCODE),
    HDMODE("HDMode", GameKey.HD_MODEL),
    PICTUREQUALITYCURLEVEL("PictureQualityCurLevel", GameKey.MODEL_LEVEL),
    ANTIALIASING("AntiAliasing", GameKey.ANTIALIASING),
    SHADOW("Shadow", GameKey.SHADOW),
    SCENEID("SceneID", GameKey.SCENE),
    CURRENTFPS("CurrentFps", GameKey.FPS),
    /**
     * The field names do not follow the GameKey names: MaxFps stands for FPS_TARGET, and the
     * Recommend names stand for the SPA keys.
     */
    MAXFPS("MaxFps", GameKey.FPS_TARGET),
    PEOPLENUM("PeopleNum", GameKey.USERS_COUNT),
    KEYTHREAD("KeyThread", GameKey.THREAD_TID),
    RECOMMENDCPULEVEL("RecommendCpuLevel", GameKey.SPA_CPU_LEVEL),
    RECOMMENDGPULEVEL("RecommendGpuLevel", GameKey.SPA_GPU_LEVEL),
    RECOMMENDFPS("RecommendFps", GameKey.SPA_TARGET_FPS),
    IMPORTANTLEVEL("ImportantLevel", GameKey.SCENE_IMPORTANCE),
    SPECIALEFFECT("SpecialEffect", GameKey.BROADCAST_TYPE),
    NETLATENCY("NetLatency", GameKey.NET_LATENCY),
    NETSERVERIP("NetServerIP", GameKey.SERVER_IP);

    public final String keyName;
    public final GameKey gameKey;

    HuaweiKey(String keyName, GameKey gameKey) {
        this.keyName = keyName;
        this.gameKey = gameKey;
    }
}
