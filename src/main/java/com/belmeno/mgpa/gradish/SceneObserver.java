/*
 * Watches scene events and notifies SceneHandler when the reported scene name equals the title or
 * battle scene named in the cloud game config; float data is ignored.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Map;

public final class SceneObserver implements DataObserver {

    @Override
    public void onData(int eventId, String sceneName) {

        if (eventId == EventType.SCENE.getKey()) {
            handleScene(sceneName);
        }
    }

    @Override
    public void onFloatData(int key, float[] values) {

    }

    private void handleScene(String sceneName) {

        String sceneTitle = CloudConfigSections.getInstance().gameConfig.sceneInfo.getTitleScene();
        String sceneBattle = CloudConfigSections.getInstance().gameConfig.sceneInfo.getBattleScene();

        // equals is called on sceneName, so a null name from either callback throws
        // NullPointerException.
        if (sceneName.equals(sceneTitle)) {
            SceneHandler.getInstance().onTitleScene();
        } else if (sceneName.equals(sceneBattle)) {
            SceneHandler.getInstance().onBattleScene();
        }
    }

    @Override
    public void onMapData(HashMap<String, String> eventProperties) {

        for (Map.Entry<String, String> next : eventProperties.entrySet()) {
            // Every key is parsed as an integer, so a non-numeric key reached before the scene
            // entry throws NumberFormatException. Only the first scene entry in the map's
            // iteration order is handled.
            if (Integer.parseInt(next.getKey()) == EventType.SCENE.getKey()) {
                String sceneName = next.getValue();
                handleScene(sceneName);
                break;
            }
        }
    }
}
