package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands game data to the probe-task bridge: the probe tasks start the first time the game enters
 * one of the start scenes of the cloud config.
 */
public final class TransceiverProxy {
    private static final TransceiverProxy instance = new TransceiverProxy();
    private volatile boolean taskStarted = false;

    public static TransceiverProxy getInstance() {
        return instance;
    }

    public void handleData(int key, String value) {
        if (key != EventType.SCENE.getKey() || value == null || taskStarted) {
            return;
        }
        StartSceneConfig startScenes = CloudConfigSections.getInstance().config.startSceneConfig;
        if (startScenes != null && startScenes.containsScene(value)) {
            taskStarted = true;
            LogUtil.debug("start probe tasks in scene: %s", value);
            TransceiverTool.getInstance().startTask();
        }
    }

    public void handleMapData(HashMap<String, String> data) {
        String scene = data.get(EventType.SCENE.getKeyStr());
        if (scene != null) {
            handleData(EventType.SCENE.getKey(), scene);
        }
    }
}
