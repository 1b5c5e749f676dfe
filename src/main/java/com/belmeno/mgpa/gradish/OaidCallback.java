package com.belmeno.mgpa.gradish;

/**
 * Result of an OAID request: the code (OaidStatus.SUCCESS.code on success) and the OAID or a
 * reason.
 */
public interface OaidCallback {
    void onResult(int code, String value);
}
