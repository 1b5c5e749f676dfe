package com.belmeno.mgpa.gradish;

/**
 * Gives components the parsed config; it is the same object as CloudConfigSections's config.
 */
public final class ComponentRegistry {
    private static volatile ComponentRegistry instance = new ComponentRegistry();
    public final CloudConfigSections.Config config = CloudConfigSections.getInstance().config;

    public static ComponentRegistry getInstance() {
        return instance;
    }
}
