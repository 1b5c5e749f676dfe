package com.belmeno.mgpa.gradish;

/**
 * Scene values the SDK itself knows; they equal the ids of com.belmeno.mgpa.vendor.GameSceneID,
 * since the same scene texts reach the vendor.
 */
public enum SceneName {
    START("1"),
    MAIN_UI("2"),
    SCENE_LOAD("3"),
    PLAYING("4");

    private final String value;

    SceneName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
