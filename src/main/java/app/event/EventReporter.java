package app.event;

import app.sdk.core.ThreadManager;
import app.sdk.log.SdkLog;

/**
 * Reports one SDK event (a type and a code, e.g. 2/4 initialised, 2/5 initialisation failed) on
 * the SDK's worker thread, where it goes to the SDK log.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";

    public static void report(final int type, final int code) {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log(TAG, type, "event " + type + "," + code);
            }
        });
    }
}
