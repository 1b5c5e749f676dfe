package com.belmeno.mgpa.vendor;

/**
 * A vendor strategy named in the "SupportFunc" list of a STRATEGY_SUPPORT report: the game data
 * (GameKey names) the vendor service acts on.
 */
public enum VendorStrategy {
    NOT_FOUND,
    SCENE,
    FPS,
    FPS_TARGET,
    THREAD_TID,
    USERS_COUNT,
    NET_LATENCY,
    SPA_CPU_LEVEL,
    SPA_GPU_LEVEL,
    SPA_TARGET_FPS;

    /**
     * Matched by name, as written (no trimming); null or unknown gives NOT_FOUND.
     */
    public static VendorStrategy getStrategy(String name) {
        if (name != null) {
            for (VendorStrategy strategy : values()) {
                if (strategy.name().equals(name)) {
                    return strategy;
                }
            }
        }
        return NOT_FOUND;
    }
}
