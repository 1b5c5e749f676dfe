/*
 * Reacts to scene events from the data observer channel: on the main UI or scene-load scene it
 * requests cloud control config, at most once a day, then starts background pre-download tasks if
 * the cloud config enables them. Map and float data are ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class PreDownloadSceneListener implements DataObserver {

    /**
     * Seconds since the epoch; starting at 0 makes the first request always pass the daily check.
     */
    public static long lastUpdateTime = 0;

    public PreDownloadSceneListener() {

    }

    private void requestCloudConfig() {
        long currentTime = System.currentTimeMillis() / 1000;

        // Request the cloud config at most once a day
        long seconds = currentTime - lastUpdateTime;
        // 3600 * 24 = 86400 seconds, so e.g. a request 80000 seconds after the last one is
        // skipped.
        if (seconds < 3600 * 24) return;

        // Set before the request runs, so a failed download still waits a full day before the next
        // try.
        lastUpdateTime = System.currentTimeMillis() / 1000;

        CloudConfigRequest request = new CloudConfigRequest(CloudConfigRequest.CloudConfigType.CloudContrl);
        request.execute(new RequestFilter() {
            @Override
            public boolean onResult(DownloadResult downloadResult, String content) {
                if (downloadResult != DownloadResult.VMP_SUCCESS) {
                    LogUtil.error("download config failed, result: " + downloadResult.getCode());
                    return false;
                }

                if (content == null) {
                    LogUtil.error("download config failed, data is null.");
                    return false;
                }

                CloudConfigParser parser = new CloudConfigParser();
                DownloadResult result = parser.parse(content);
                // True only when the download succeeded, content was non-null and parsing
                // succeeded.
                return result == DownloadResult.VMP_SUCCESS;
            }
        });
    }

    @Override
    public void onData(int eventType, String scene) {
        if (eventType == EventType.SCENE.getValue()) {
            // `scene` must be non-null for SCENE events, since equals is called on it.
            if (scene.equals(SceneName.MAIN_UI.getValue()) || scene.equals(SceneName.SCENE_LOAD.getValue())) {
                requestCloudConfig();
                if (CloudConfig.isBgPreDownloadEnabled()) {
                    LogUtil.debug("updateBgPreDownloadNewTask is doing ");
                    BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
                }
            }
        }
    }

    @Override
    public void onMapData(HashMap<String, String> params) {
        return;
    }

    @Override
    public void onFloatData(int type, float[] values) {
    }
}
