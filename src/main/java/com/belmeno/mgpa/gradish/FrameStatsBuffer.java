/*
 * Accumulates per-frame statistics into one '|'-joined string per field. appendFrame fills the
 * shared CloudConfig.frameStats with this frame's values, then moves each entry into fieldMap and
 * resets it in the shared map. fieldMap is public, and getFrameCount tells how many frames the
 * strings cover.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Map;

class FrameStatsBuffer {

    private static final String logTag = Constants.TAG;

    public int kind;
    public int frameCount;
    public HashMap<String, String> fieldMap;

    public int getFrameCount() {
        return frameCount;
    }

    // Appends this frame's values to each field's '|'-separated history.
    public void appendFrame(String fpsValue, String fpsAvg) {
        // Counted first, so inside the loop frameCount - 1 is the number of earlier frames.
        frameCount++;
        CloudConfig.frameStats.put(StatKey.TIME_RELATIVE.getKey(), DataUploader.getRelativeTime());
        CloudConfig.frameStats.put(EventType.FPS.getKeyStr(), fpsValue);
        CloudConfig.frameStats.put(StatKey.FPS_AVG.getKey(), fpsAvg);
        CloudConfig.frameStats.put(StatKey.MATCH_MARK.getKey(), String.valueOf(CloudConfig.getMatchMark()));
        CloudConfig.frameStats.put(StatKey.SDK_SCENEID_SUPPORT.getKey(), String.valueOf(CloudConfig.isSceneIdSupported(CloudConfig.getSceneId())));

        String matchState = CloudConfig.getMatchState();
        String temp_level = CloudConfig.getTempLevel();
        String dynamic_setting = CloudConfig.getDynamicSetting();
        // Null values are not put, so these fields add no entry of their own for this frame.
        if (matchState != null) {
            CloudConfig.frameStats.put(StatKey.MATCH_STATE.getKey(), matchState);
        }
        if (temp_level != null) {
            CloudConfig.frameStats.put(StatKey.TEMP_LEVEL.getKey(), temp_level);
        }
        if (dynamic_setting != null) {
            CloudConfig.frameStats.put(StatKey.DYNAMIC_SETTING.getKey(), dynamic_setting);
        }

        for (Map.Entry<String, String> entry : CloudConfig.frameStats.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            StringBuilder sb = new StringBuilder();
            String totalValue = fieldMap.get(key);
            if (totalValue == null) {
                // A key seen for the first time is padded with one separator per earlier frame,
                // which keeps its values aligned by frame. For example, a key first seen on frame
                // 3 with "60" becomes "||60".
                for (int i = 0; i < frameCount - 1; i++) {
                    sb.append("|");
                }
            } else {
                sb.append(totalValue);
                sb.append("|");
            }
            sb.append(value);
            fieldMap.put(key, sb.toString());
            CloudConfig.resetFrameStat(key);
        }
    }

    public FrameStatsBuffer(int kind) {
        this.kind = kind;
        this.frameCount = 0;
        this.fieldMap = new HashMap<String, String>();
    }
}
