package com.belmeno.mgpa.gradish;

/**
 * Gives components the parsed config; it is the same object as ConfigManager2's config.
 */
public final class ComponentRegistry {
    private static volatile ComponentRegistry instance = new ComponentRegistry();
    public final ConfigManager2.Config config = ConfigManager2.getInstance().config;

    public static ComponentRegistry getInstance() {
        return instance;
    }
}
