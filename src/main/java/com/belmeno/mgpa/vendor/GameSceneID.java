package com.belmeno.mgpa.vendor;

/**
 * The game's scene ids as they arrive as the value of GameKey.SCENE. The same strings are the
 * performance SDK's SceneName values: "1" start, "2" main UI, "3" scene loading, "4" playing.
 */
public enum GameSceneID {
    MAIN_UI("2"),
    SCENE_LOAD("3"),
    PLAYING("4"),
    DEFAULT("0");

    private final String id;

    GameSceneID(String id) {
        this.id = id;
    }

    /**
     * Never null: ids that are not listed give DEFAULT.
     */
    public static GameSceneID getSceneById(String id) {
        for (GameSceneID scene : values()) {
            if (scene.id.equals(id)) {
                return scene;
            }
        }
        return DEFAULT;
    }
}
