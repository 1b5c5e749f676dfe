package com.xiaomi.boostersdk;

/**
 * Stand-in for the Xiaomi game booster SDK's system callback interface.
 */
public interface SystemCallback {
    void systemCallback(String key, String value);
}
