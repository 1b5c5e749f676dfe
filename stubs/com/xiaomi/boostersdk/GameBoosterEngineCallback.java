package com.xiaomi.boostersdk;

/**
 * Stand-in for the Xiaomi game booster SDK's thermal callback interface.
 */
public interface GameBoosterEngineCallback {
    void onThermalControlChanged(int level);
}
