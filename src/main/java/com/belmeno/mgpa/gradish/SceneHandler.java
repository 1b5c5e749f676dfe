package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Hooks of the title and battle scenes the cloud config names: entering the title scene ends a
 * match, entering the battle scene starts one (CloudConfig.matchMark counts the matches and
 * matchState tells whether one is on).
 */
public final class SceneHandler {
    private static final SceneHandler instance = new SceneHandler();

    public static SceneHandler getInstance() {
        return instance;
    }

    public void onTitleScene() {
        LogUtil.debug("title scene.");
        CloudConfig.matchState = "0";
    }

    public void onBattleScene() {
        LogUtil.debug("battle scene.");
        CloudConfig.matchMark++;
        CloudConfig.matchState = "1";
    }
}
