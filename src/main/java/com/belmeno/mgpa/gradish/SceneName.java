package com.belmeno.mgpa.gradish;

/**
 * Scene values the SDK itself knows; they equal area C's GameSceneID ids, since the same scene
 * texts reach the vendor.
 */
public enum SceneName {
    START("0"),
    MAIN_UI("1"),
    SCENE_LOAD("2"),
    PLAYING("3");

    private final String value;

    SceneName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
