/*
 * Holds the scene names treated as start scenes. The set is seeded with the main UI scene and
 * extended from JSON.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartSceneConfig {
    private static final String TAG = "[MGPA|TaskTaskConfig]";

    private final HashSet<String> startScenes = new HashSet<>();

    public static StartSceneConfig create() {
        return new StartSceneConfig();
    }

    public StartSceneConfig() {
        startScenes.add(SceneName.MAIN_UI.getValue());
    }

    public boolean containsScene(String scene) {
        return startScenes.contains(scene);
    }

    /**
     * Returns false when the input or its "taskTaskConfig" object is missing, or on any error. A
     * missing "startScene" array still returns true. Names are only ever added, duplicates
     * collapse, and names read before an error stay in the set.
     */
    public boolean parse(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                LogUtil.e(TAG, "[parse]: jsonObject is null.");
                return false;
            }
            JSONObject transceiverConfigObj = jsonObject.optJSONObject("taskTaskConfig");
            if (transceiverConfigObj == null) {
                LogUtil.e(TAG, "[parse]: transceiverConfigObj is null.");
                return false;
            }

            JSONArray startScene = transceiverConfigObj.optJSONArray("startScene");
            if (startScene != null) {
                for (int i = 0; i < startScene.length(); i++) {
                    startScenes.add(startScene.getString(i));
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
