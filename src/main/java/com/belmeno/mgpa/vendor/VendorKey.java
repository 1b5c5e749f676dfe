package com.belmeno.mgpa.vendor;

/**
 * Keys of the data a vendor service reports or answers. getKeyStr() is the decimal key: it is the
 * field name in the vendor's JSON and in the JSON handed to the game.
 * Keys from SUPPORT_DUAL_WIFI on are the Wi-Fi keys, which the Oppo oiface service does not answer.
 * block() keys update the SDK's own state only and are not passed to the app.
 */
public enum VendorKey {
    UNKNOWN(-1, false),
    UNIQUE_ID(1, false),
    STRATEGY_SUPPORT(2, false),
    SCENE_SUPPORT(3, false),
    TEMPERATURE_LEVEL(4, false),
    FREQUENCY_SIGNAL(5, false),
    FREQUENCY_LEVEL(6, false),
    DEVICE_TEMP(7, true),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(8, false),
    SuperResolution(9, false),
    FrameInterpolation(10, false),
    SPA_PERF_CONFIG(11, false),
    SUPPORT_DUAL_WIFI(20, false),
    STA_STATUS(21, false),
    AVAILABLE_BSS_LIST(22, false);

    private final int key;
    private final boolean block;

    VendorKey(int key, boolean block) {
        this.key = key;
        this.block = block;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    public boolean block() {
        return block;
    }

    /**
     * Matches getKeyStr(); null or unknown gives UNKNOWN.
     */
    public static VendorKey getVendorKey(String keyStr) {
        if (keyStr != null) {
            for (VendorKey vendorKey : values()) {
                if (vendorKey != UNKNOWN && vendorKey.getKeyStr().equals(keyStr)) {
                    return vendorKey;
                }
            }
        }
        return UNKNOWN;
    }
}
