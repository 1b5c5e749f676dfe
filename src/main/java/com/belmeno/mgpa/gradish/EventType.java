package com.belmeno.mgpa.gradish;

/**
 * Keys of the game data. A key that the vendor bridges also know has the same code as area C's
 * GameKey, since the codes reach VendorBridgeManager unchanged.
 */
public enum EventType {
    UNKNOWN(-1),
    SCENE(1),
    FPS(2),
    THREAD_TID(4),
    USERS_COUNT(5),
    NET_LATENCY(6),
    CPU_LEVEL(14),
    GPU_LEVEL(15),
    LIGHT_THREAD_TID(101),
    RESET_THREAD_TID(102),
    COMMOND_ID(103),
    OPEN_ID(104),
    NET_LATENCY_OPT_SCENE(105),
    LOCAL_WIFI_OPTIMIZE(106),
    WIFI_UPLINK_OPTIMIZE(107),
    NET_SMART_SELECTION(108),
    THREAD_MATCH_RULES(109);

    private final int key;

    EventType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return key;
    }

    public int getId() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /**
     * Never null: an unknown code gives UNKNOWN.
     */
    public static EventType fromId(int id) {
        for (EventType t : values()) {
            if (t.key == id) {
                return t;
            }
        }
        return UNKNOWN;
    }

    public static EventType fromValue(int value) {
        return fromId(value);
    }
}
