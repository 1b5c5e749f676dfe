/*
 * Sends each message to Android's debug log; null logs as "null".
 */
package app.log;

import android.util.Log;

public class NubiaLog {
    private static final String TAG = "NubiaLog";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
