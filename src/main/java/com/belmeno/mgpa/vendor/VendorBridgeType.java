/*
 * Each bridge carries a lowercase channel string, and getTypeByStr maps text back to the constant.
 */
package com.belmeno.mgpa.vendor;

/**
 * The vendor bridges. The names are the channel strings of the cloud config.
 */
public enum VendorBridgeType {
    NONE("none"),
    TGPABINDER_COMMON("tgpabinder_common"),
    TGPABINDER_INTERNATIONAL("tgpabinder_international"),
    STANDARD_BINDER_V1("standard_binder_v1"),
    STANDARD_BINDER_V2("standard_binder_v2"),
    SOCKET("socket"),
    KOGSOCKET("kogsocket"),
    XIAOMI("xiaomi"),
    OPPO("oppo"),
    OPPO_COSA("oppo_cosa"),
    HUAWEI("huawei"),
    KOGHUAWEI("koghuawei"),
    VIVO_SOCKET("vivo_socket"),
    VIVO_BINDER("vivo_binder"),
    VIVO_KOG_BINDER("vivo_kog_binder"),
    SAMSUNG_COMMON("samsung"),
    /**
     * The Samsung constants go under "samsung" and "samsung2", not their constant names, so
     * lookups must use these strings.
     */
    SAMSUNG_INTERNATIONAL("samsung2");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive; null or unknown names give NONE.
     */
    public static VendorBridgeType getTypeByStr(String str) {
        if (str != null) {
            for (VendorBridgeType type : values()) {
                // The input is trimmed for each comparison and matched without regard to case, so
                // " OPPO " gives OPPO; the first match in declaration order wins.
                if (type.name.equalsIgnoreCase(str.trim())) {
                    return type;
                }
            }
        }
        return NONE;
    }
}
