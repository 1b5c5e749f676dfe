package com.belmeno.mgpa.vendor;

/**
 * Keys of the game data handed to a vendor service. The codes are shared with the performance
 * SDK's EventType (com.belmeno.mgpa.gradish): an EventType code goes unchanged to
 * VendorBridgeManager.updateGameInfo(int, String) and the bridges compare it with getKey().
 *
 * One numbering for both (EventType names in brackets where they differ or exist only there):
 * <pre>
 *   0  STRATEGY_CHECK      (vendor only: the strategy query sent after connecting)
 *   1  SCENE               [SCENE]
 *   2  FPS                 [FPS]
 *   3  FPS_TARGET
 *   4  THREAD_TID          [THREAD_TID]
 *   5  -                   [LIGHT_THREAD_TID]
 *   6  -                   [RESET_THREAD_TID]
 *   7  USERS_COUNT         [USERS_COUNT]
 *   8  NET_LATENCY         [NET_LATENCY]
 *   9  SERVER_IP
 *  10  MAIN_VERCODE
 *  11  SUB_VERCODE
 *  12  HD_MODEL
 *  13  MODEL_LEVEL
 *  14  ANTIALIASING
 *  15  SHADOW
 *  16  SPA_CPU_LEVEL       [CPU_LEVEL]
 *  17  SPA_GPU_LEVEL       [GPU_LEVEL]
 *  18  SPA_TARGET_FPS
 *  19  SCENE_IMPORTANCE
 *  20  BROADCAST_TYPE
 *  21  -                   [COMMOND_ID]
 *  22  -                   [OPEN_ID]
 *  23  -                   [NET_LATENCY_OPT_SCENE]
 *  24  -                   [LOCAL_WIFI_OPTIMIZE]
 *  25  -                   [WIFI_UPLINK_OPTIMIZE]
 *  26  -                   [NET_SMART_SELECTION]
 *  27  -                   [THREAD_MATCH_RULES]
 * </pre>
 */
public enum GameKey {
    STRATEGY_CHECK(0),
    SCENE(1),
    FPS(2),
    FPS_TARGET(3),
    THREAD_TID(4),
    USERS_COUNT(7),
    NET_LATENCY(8),
    SERVER_IP(9),
    MAIN_VERCODE(10),
    SUB_VERCODE(11),
    HD_MODEL(12),
    MODEL_LEVEL(13),
    ANTIALIASING(14),
    SHADOW(15),
    SPA_CPU_LEVEL(16),
    SPA_GPU_LEVEL(17),
    SPA_TARGET_FPS(18),
    SCENE_IMPORTANCE(19),
    BROADCAST_TYPE(20);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
