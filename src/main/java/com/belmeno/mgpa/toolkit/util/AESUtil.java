package com.belmeno.mgpa.toolkit.util;

/**
 * Decryption of the SDK's hidden strings (SdkUtil.AESdecrypt). Its key lives in the native library
 * and its cipher mode is not known here, so this decrypts nothing: without a key it refuses, and
 * with one it reports the mode as unavailable. Callers catch either and answer "".
 */
public class AESUtil {

    public static String decryptFromBase64(String text, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("no decryption key");
        }
        throw new UnsupportedOperationException("decryption is not available");
    }
}
