/*
 * Handles only thread match rule messages: their string data is saved in SdkState and
 * ThreadManager is then told to update; float and map data are ignored.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/**
 * 处理 THREAD_MATCH_RULES 类型的消息
 *
 */

public final class MatchListener implements DataObserver {

    @Override
    public void onData(int type, String data) {
        // 如果是匹配规则的数据，保存数据并通知 ThreadManager
        if (ThreadRules.THREAD_MATCH_RULES.getValue() == type) {
            SdkState.setMatchRules(data);
            ThreadManager.getInstance().onMatchRulesUpdated();
        }
    }

    @Override
    public void onFloatData(int type, float[] floats) {

    }

    @Override
    public void onMapData(HashMap<String, String> result) {

    }
}
