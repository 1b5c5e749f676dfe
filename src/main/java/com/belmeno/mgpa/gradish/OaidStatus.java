package com.belmeno.mgpa.gradish;

/**
 * States of the OAID request. Each value is at most 4 characters, so it is never taken for an OAID.
 */
public enum OaidStatus {
    SUCCESS(0),
    WAITING_TO_GET(-1),
    NO_DEVICE_TOKEN_MODULE(-2),
    CLOUD_IS_CLOSE(-3),
    VENDOR_NOT_SUPPORT(-4);

    public final int code;

    OaidStatus(int code) {
        this.code = code;
    }

    public String getValue() {
        return String.valueOf(code);
    }
}
