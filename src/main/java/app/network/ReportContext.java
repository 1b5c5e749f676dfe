package app.network;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Where and how reports are sent: the report host (scheme, host and port, e.g.
 * "http://127.0.0.1:8080") comes from the manifest meta-data MIDAS_REPORT_HOST of the running app.
 */
public class ReportContext {
    public static final String HOST_KEY = "MIDAS_REPORT_HOST";

    public final String host;
    public final int timeoutMs;

    public ReportContext(String host, int timeoutMs) {
        this.host = host;
        this.timeoutMs = timeoutMs;
    }

    /** The context from the settings; its host is null when the app names none. */
    public static ReportContext fromSettings() {
        String host = null;
        try {
            Application app = ActivityThread.currentApplication();
            if (app != null) {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    host = metaData.getString(HOST_KEY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ReportContext(host, 10000);
    }
}
