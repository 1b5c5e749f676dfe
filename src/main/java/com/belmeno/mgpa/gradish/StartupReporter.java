/*
 * Reports hashes found in the installed application package once per process, off the calling
 * thread. reportStartup installs a debug logger and queues a ReportTask on a single-thread
 * executor. The task looks up a marker hash and two data hashes in the package file. When the
 * marker is absent and at least one data hash exists, reportPayload adds device, app and SDK
 * fields and sends them synchronously through Reporter. Both entry points read the volatile
 * hasReported flag, which is set only when a task finishes without throwing.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DateUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.EngineUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报启动时的文件hash
 */
public class StartupReporter {

    private static final String sessionTag = TgpaConstants.TAG + "_TIMZ";
    private static volatile boolean hasReported = false;
    /**
     * A single worker runs tasks in submission order, so only one report runs at a time and the
     * synchronous send never blocks the caller.
     */
    private static final ExecutorService reportExecutor = Executors.newSingleThreadExecutor();

    static String getSessionTag() {
        return sessionTag;
    }

    /**
     * Returns the path of the installed package file, or null when the application info is missing
     * or reading it throws.
     */
    private static String getSourceDir(Context context) {
        String sourceDir = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            sourceDir = applicationInfo.sourceDir;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sourceDir;
    }

    /**
     * Fills the caller's map in place, so same-named keys are overwritten. The reporter is
     * initialised lazily on first use.
     */
    private static void reportPayload(HashMap<String, String> payload) {
        payload.put("event_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
        payload.put("report_time", DateUtil.getCurrentTimeStampMillis());
        payload.put("version_code", String.valueOf(409));
        payload.put("version_name", "4.0.9.2");
        payload.put("vmp_number", ResultReporter.getVmpNumber());
        payload.put("uuid", generateUuid());
        payload.put("open_id", SharedPrefUtil.get("TGPAOID", ""));
        payload.put("uid", String.valueOf(DeviceIdProvider.getUid()));
        payload.put("xid", String.valueOf(DeviceIdProvider.getXid()));
        payload.put("oaid", OaidManager.getOaid());
        payload.put("manufacturer", DeviceUtil.getProductManufacture());
        payload.put("model", DeviceUtil.getProductModel());
        payload.put("plat_type", "Android");
        payload.put("sdk_tag", EngineUtil.getGameEngineType().getTag());
        payload.put("install_sign", SdkState.getInstallSign());
        payload.put("main_version", AppUtil.getAPPVersionName());
        payload.put("sub_version", String.valueOf(AppUtil.getAPPVersionCode()));
        payload.put("bundle_id", AppUtil.getGamePackageName());
        payload.put("os_version", Build.VERSION.RELEASE);

        if (!Reporter.hadInit()) {
            initReporter();
        }

        BeaconEvent beaconEvent = BeaconEvent.VMP_WM_REPORT;
        // 不成功的话sleep 1s然后重试一次
        if (!Reporter.reportSync(beaconEvent, payload, 1)) {
            // After a failed first send, the code sends with argument 2, waits one second, then
            // sends with argument 1. The results of these last two calls are ignored.
            Reporter.reportSync(beaconEvent, payload, 2);
            SystemClock.sleep(1000);
            Reporter.reportSync(beaconEvent, payload, 1);
        }
    }

    public static boolean isReported() {
        return hasReported;
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 初始化上报器
     */
    private static void initReporter() {
        Reporter.init(CloudConfigRequest.getAppId(), false, "com.tdatamaster.tdm.TDataMaster");
        ResultReporter.init();
    }

    /**
     * 上报文件hash
     */
    private static void reportFileHashes() {
        Context context = AppUtil.getAppContext();
        String sourceDir = getSourceDir(context);
        if (sourceDir == null) {
            return;
        }

        // 已存在该标记时无需上报

        if (!TextUtils.isEmpty(FileHashUtil.findHash(new File(sourceDir), 1903261812))) {
            LogUtil.debug("fy no need to report!");
            return ;
        }

        String hashA = FileHashUtil.findHash(new File(sourceDir), 1868786530);
        String hashB = FileHashUtil.findHash(new File(sourceDir), -2012129793);
        if (TextUtils.isEmpty(hashA) && TextUtils.isEmpty(hashB)) {
            LogUtil.debug("no data is found to report!");
            return;
        }

        HashMap<String, String> payload = new HashMap<>();
        // String.valueOf turns a missing hash into the text "null", so one empty hash is still
        // sent with the other.
        payload.put("hash", String.valueOf(hashA));
        payload.put("hash_b", String.valueOf(hashB));
        reportPayload(payload);
    }

    private static class ReportTask implements Runnable {

        public ReportTask() {
        }

        @Override
        public void run() {
            // Several tasks may be queued before the first sets the flag. Because the single
            // worker runs them in turn, later ones stop here.
            if (hasReported) {
                LogUtil.debug("this startup has already reported data!");
                return;
            }

            try {
                reportFileHashes();
                // Also set when reportFileHashes returned early (no path, marker present, no
                // hashes), which ends reporting for this process. A thrown error leaves it false,
                // so a later call retries.
                hasReported = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportStartup() {
        if (hasReported) {
            LogUtil.debug("this startup has already reported data!");
            return;
        }

        TimzLogger.setLogger(new DebugListener() {
            @Override
            public void debug(String msg) {
                LogUtil.d(getSessionTag(), msg);
            }
        });

        Executor executor = reportExecutor;
        if (executor != null) {
            executor.execute(new ReportTask());
        }
    }
}
