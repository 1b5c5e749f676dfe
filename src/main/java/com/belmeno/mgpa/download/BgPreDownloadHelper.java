/*
 * Rebuilds the list of background pre-downloaders on each update: one mover per cloud-config mover
 * entry, plus a reporter on Huawei devices. Readers get a copy of the current list, and update and
 * read share the instance lock.
 */
package com.belmeno.mgpa.download;

import com.belmeno.mgpa.gradish.CommonFileMover;
import com.belmeno.mgpa.gradish.CloudConfigSections;
import com.belmeno.mgpa.gradish.HuaweiResourceReporter;
import com.belmeno.mgpa.gradish.PreDownloader;
import com.belmeno.mgpa.gradish.TaskParams;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Background pre-download manager. Each update request rebuilds the providers that do the
 * downloads: a CommonFileMover per channel of the cloud config, and the app market's reporter on
 * Huawei devices.
 */
public final class BgPreDownloadHelper {
    private static final BgPreDownloadHelper instance = new BgPreDownloadHelper();
    private List<PreDownloader> preDownloaders = new ArrayList<>();

    public static BgPreDownloadHelper getInstance() {
        return instance;
    }

    public synchronized void updateBgPreDownloadNewTask() {
        LogUtil.debug("background pre-download task update requested.");
        // Built separately and swapped in at the end, so readers never see a half-filled list.
        List<PreDownloader> list = new ArrayList<>();
        List<TaskParams.MoverConfig> configs = CloudConfigSections.getInstance().config.moverConfigs;
        // With no mover configs the list holds at most the Huawei reporter, and it is empty on
        // other makers.
        if (configs != null) {
            for (TaskParams.MoverConfig config : configs) {
                list.add(CommonFileMover.create(config));
            }
        }
        // The maker name is compared without regard to case, so "HUAWEI" matches.
        if ("huawei".equalsIgnoreCase(DeviceUtil.getProductManufacture())) {
            list.add(new HuaweiResourceReporter());
        }
        preDownloaders = list;
    }

    public synchronized List<PreDownloader> getPreDownloaders() {
        // A copy, so callers can iterate it while an update replaces the list.
        return new ArrayList<>(preDownloaders);
    }
}
