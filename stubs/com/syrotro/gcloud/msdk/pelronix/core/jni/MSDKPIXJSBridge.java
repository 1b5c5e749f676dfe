// Stand-in for the JS bridge of the MSDK native core (libMSDKPIXCore), which is not shipped: each
// message is logged, nothing answers. When the core has loaded, its bridge calls
// MSDKPIXInit.onLibLoaded().
package com.syrotro.gcloud.msdk.pelronix.core.jni;

import android.util.Log;

public class MSDKPIXJSBridge {
    private static final String TAG = "MSDKPIXJSBridge";

    public static void sendMessage(String seqID, String name, String json) {
        Log.i(TAG, "to JS [" + seqID + "] " + name + " " + json);
    }
}
