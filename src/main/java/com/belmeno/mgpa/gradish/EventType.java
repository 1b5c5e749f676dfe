package com.belmeno.mgpa.gradish;

/**
 * Keys of the game data. A key that the vendor bridges also know has the same code as the vendor
 * package's GameKey (CPU_LEVEL = SPA_CPU_LEVEL, GPU_LEVEL = SPA_GPU_LEVEL), since
 * the codes reach VendorBridgeManager unchanged.
 */
public enum EventType {
    UNKNOWN(-1),
    SCENE(1),
    FPS(2),
    THREAD_TID(4),
    LIGHT_THREAD_TID(5),
    RESET_THREAD_TID(6),
    USERS_COUNT(7),
    NET_LATENCY(8),
    CPU_LEVEL(16),
    GPU_LEVEL(17),
    COMMOND_ID(21),
    OPEN_ID(22),
    NET_LATENCY_OPT_SCENE(23),
    LOCAL_WIFI_OPTIMIZE(24),
    WIFI_UPLINK_OPTIMIZE(25),
    NET_SMART_SELECTION(26),
    THREAD_MATCH_RULES(27);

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
