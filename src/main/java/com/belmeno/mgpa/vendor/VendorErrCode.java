package com.belmeno.mgpa.vendor;

/**
 * Result of a bridge's availability check. The string codes are negative for errors, so that a
 * code handed back in place of a value (Xiaomi's unique id) cannot be taken for one.
 */
public enum VendorErrCode {
    SUCCESS(0),
    FAILED(-1),
    TGPA_BINDER_AUTH_FAILED(-2),
    TGPA_BINDER_NOT_SUPPORT(-3),
    HUAWEI_GAMEKIT_NOT_SUPPORT(-4),
    OPPO_MOBILE_NOT_SUPPORT_SDK(-5),
    XIAOMI_MOBILE_NOT_SUPPORT_SDK(-6),
    XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR(-7),
    XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION(-8),
    XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT(-9),
    VIVO_MOBILE_NOT_SUPPORT_SDK(-10),
    SAMSUNG_MOBILE_NOT_SUPPORT_SDK(-11),
    SOCKET_NOT_CONNECTED(-12);

    private final int code;

    VendorErrCode(int code) {
        this.code = code;
    }

    public String getStringCode() {
        return String.valueOf(code);
    }
}
