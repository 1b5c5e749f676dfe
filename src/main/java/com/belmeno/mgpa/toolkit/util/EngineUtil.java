/*
 * Answers UNITY when the Unity player class can be loaded and UNKNOWN otherwise; each result
 * carries a lowercase tag string.
 */
package com.belmeno.mgpa.toolkit.util;

/**
 * Tells the game engine by the classes the app holds.
 */
public class EngineUtil {

    public enum GameEngineType {
        UNITY("unity"),
        UNKNOWN("unknown");

        private final String tag;

        GameEngineType(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    public static GameEngineType getGameEngineType() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return GameEngineType.UNITY;
        } catch (Throwable throwable) {
            return GameEngineType.UNKNOWN;
        }
    }
}
