package app.stats;

import app.sdk.core.ThreadManager;
import app.sdk.log.SdkLog;

/**
 * Starts the SDK's report channel: the worker and callback threads of ThreadManager, on which
 * EventReporter's events are reported. SdkState starts it once the SDK is initialised.
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static volatile ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        ThreadManager.getInstance();
        SdkLog.log(TAG, 0, "report channel started");
    }
}
