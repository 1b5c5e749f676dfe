package com.belmeno.mgpa.download;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Background pre-download manager. Each update request is counted; the channel providers that do
 * the downloads hang off this class.
 */
public final class BgPreDownloadHelper {
    private static final BgPreDownloadHelper instance = new BgPreDownloadHelper();
    private int updateRequests = 0;

    public static BgPreDownloadHelper getInstance() {
        return instance;
    }

    public synchronized void updateBgPreDownloadNewTask() {
        updateRequests++;
        LogUtil.debug("background pre-download task update requested (%d).", updateRequests);
    }

    public synchronized int getUpdateRequests() {
        return updateRequests;
    }
}
