/*
 * Talks to an app market's game content provider through ContentProviderClient.call, and only on
 * Android N or later. The first getPreFileUri triggers loadPreFileInfo, which runs "queryDetail"
 * and fills `preFiles` with one PreFileInfo per returned file, keyed by file name. reportResAction
 * and reportUpdateResult send begin/end and success notices through the same provider.
 * isAppMarketSupported reads the market's installed version once and caches it. Each call opens
 * its own client and closes it in a finally block.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 华为市场预下载数据上报类
 */
public class HuaweiResourceReporter implements PreDownloader {
    /**
     * Keyed by the provider's "fileNames" entries and filled only by loadPreFileInfo.
     */
    public HashMap<String, PreFileInfo> preFiles = new HashMap<>();
    /**
     * Set at the start of the first load attempt, so a failed, empty or pre-N query is never
     * retried for this instance.
     */
    public boolean initialized = false;
    /**
     * -1 means not read yet; a successful read is kept for the life of the object.
     */
    private long cachedVersionCode = -1L;

    @Override
    public String getPreFileUri(String mapName, String id) {
        String defaultUri = "none";
        try {
            if (!this.initialized) {
                this.loadPreFileInfo();
            }
            PreFileInfo fileInfo = this.preFiles.get(id);
            // Gives "none" when the id is unknown, when loading failed, or on any exception.
            return fileInfo != null ? fileInfo.uri : defaultUri;
        } catch (Exception e) {
            LogUtil.e(PreDownloader.TAG, e.getMessage());
            return "none";
        }
    }

    @Override
    public String getManufacturer() {
        return DeviceUtil.getProductManufacture().toLowerCase();
    }

    @Override
    public void reportResource(String id, boolean status, String extra) {
    }

    @Override
    public void reportResAction(boolean begin) {
        // Below Android N this client is null and the method returns before using it.
        ContentProviderClient client = this.openProviderClient();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", begin ? "BEGIN" : "END");
            client.call("submitResAction", "", bundle);
        } catch (Exception e) {
            LogUtil.e(PreDownloader.TAG, e.getMessage());
        } finally {
            CloserUtil.close(client);
        }
    }

    @Override
    public void reportUpdateResult(boolean success) {
        if (!success) { //仅在成功时调用接口
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ContentProviderClient client = null;
        try {
            client = this.openProviderClient();
            Bundle param = new Bundle();
            // Always 0, since only the success case gets this far.
            param.putInt("result", 0);
            client.call("submitUpdateResult", "", param);
        } catch (Exception e) {
            LogUtil.e(PreDownloader.TAG, e.getMessage());
        } finally {
            CloserUtil.close(client);
        }
    }

    //华为应用市场版本号不低于120101302时才视为支持
    @Override
    public boolean isAppMarketSupported() {

        try {
            if (-1L == cachedVersionCode) { //初始化缓存的版本号
                // If the market package is not installed, getPackageInfo throws, the method
                // returns false and the cache stays -1, so the next call checks again.
                cachedVersionCode = AppUtil.getAppContext().getPackageManager().getPackageInfo("com.huawei.appmarket", 0).versionCode;
            }
            if (cachedVersionCode >= 120101302L) { //检测缓存中的版本号
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public boolean hasAllFiles(List<String> filenames) {
        // Always false, whatever names are passed.
        return false;
    }

    private ContentProviderClient openProviderClient() {
        Uri uri = Uri.parse("content://com.huawei.appgallery.game.CONTENT_URI");
        ContentProviderClient client = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An unstable client is used, so a crash of the provider's process does not also kill
            // this app's process; it returns null if no provider matches the URI.
            client = AppUtil.getAppContext()
                .getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        }

        return client;
    }

    private void loadPreFileInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ContentProviderClient client = null;
        // Starts non-zero so a null result bundle counts as a failure and exits before the arrays
        // are read.
        int resultCode = 1;
        try {
            this.initialized = true;
            client = this.openProviderClient();
            Bundle result = client.call("queryDetail", "", null);
            if (result != null) {
                resultCode = result.getInt("returnCode");
            }
            LogUtil.d(PreDownloader.TAG, "[init]: returnCode: " + resultCode);
            if (resultCode != 0) {
                return;
            }
            String[] fileUris = result.getStringArray("fileUris");
            long[] fileLens = result.getLongArray("fileLengths");
            String[] fileIds = result.getStringArray("fileNames");
            if (fileUris == null || fileLens == null || fileIds == null) {
                return;
            }
            // The shortest array decides the count, e.g. 3 URIs, 3 lengths and 2 names give 2
            // entries; a repeated name keeps the last entry.
            int len = Math.min(Math.min(fileUris.length, fileLens.length), fileIds.length);
            for (int i = 0; i < len; i++) {
                PreFileInfo info = new PreFileInfo(fileUris[i], fileIds[i], fileLens[i]);
                this.preFiles.put(fileIds[i], info);
                LogUtil.d(PreDownloader.TAG, "[init]: add PreFile Info: " + info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }
    }

    /**
     * 素材Uri的对象
     */
    static class PreFileInfo {
        String uri;
        String fileName;
        long length;

        public PreFileInfo(String uri, String fileName, long length) {
            this.uri = uri;
            this.fileName = fileName;
            this.length = length;
        }

        @Override
        public String toString() {
            // Used only in the debug log when an entry is added.
            return "HuaweiPreFileInfo{" + "uri=" + '\'' + uri + '\'' + ", fileName=" + '\'' + fileName + '\'' + ", length=" + length + '}';
        }
    }
}
