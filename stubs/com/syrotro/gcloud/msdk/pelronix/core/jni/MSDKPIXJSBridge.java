// Stand-in for the JS bridge of the MSDK native core (libMSDKPIXCore), which is not shipped: each
// message is logged and kept, nothing answers. When the core has loaded, its bridge calls
// MSDKPIXInit.onLibLoaded().
package com.syrotro.gcloud.msdk.pelronix.core.jni;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSDKPIXJSBridge {
    private static final String TAG = "MSDKPIXJSBridge";
    private static final List<String[]> received = new CopyOnWriteArrayList<>();

    public static void sendMessage(String seqID, String name, String json) {
        Log.i(TAG, "to JS [" + seqID + "] " + name + " " + json);
        received.add(new String[]{seqID, name, json});
    }

    /** Messages received so far, oldest first: {seqID, name, json}. */
    public static List<String[]> getReceived() {
        return received;
    }
}
