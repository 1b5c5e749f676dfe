/*
 * Forwards sensitive-info settings from Java to the JS side as "msdkpix-sensitive" messages that
 * carry a method ID and a JSON payload. Each public setter wraps its argument in a one-key JSON
 * object. Then, under the shared lock, it either sends the message at once if MSDKPIXInit reports
 * the library loaded, or appends it to the static cache list. A high-priority load listener,
 * registered in the static initializer, replays the cached entries in insertion order. The
 * check-and-cache step and the replay hold the same lock, so an entry is never added while the
 * list is being walked.
 */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKSensitive {
    public static final int defaultCode = 0;
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_METHODID = "methodID";
    /**
     * Messages queued before the library finishes loading, kept in call order and replayed by the
     * load listener.
     */
    private static ArrayList<Cache> caches = new ArrayList<>();
    /**
     * Guards both the caches list and the load-state check; shared by the three setters and the
     * listener.
     */
    private static Object lock = new Object();

    static {
        // Runs when the class is first initialized, so the listener is in place before any setter
        // can queue a message.
        MSDKPIXInit.registerHighPriorityLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                synchronized (lock) {
                    for (Cache cache : caches) {
                        // Each entry is sent with the same key layout a direct call would use,
                        // just delayed.
                        sendMsgToJs(cache.methodID.getValue(), cache.value);
                    }
                }
            }
        });
    }

    private static void sendMsgToJs(int methodID, String message) {
        HashMap<String, String> param = new HashMap<>();
        param.put(KEY_MESSAGE, message);
        param.put(KEY_METHODID, String.valueOf(methodID));
        // The map carries the payload under "message" and the enum's numeric ID as a string, e.g.
        // 3 becomes "3".
        MSDKPIXMessageUtils.sendMsgToJs("", "msdkpix-sensitive", param);
    }

    public static void setCollectSensitiveInfo(String jsonInfo) {
        JSONObject clientJsonObj = new JSONObject();
        try {
            // The raw string is stored as a JSON string value, not parsed, so the payload looks
            // like {"collectSensitiveInfo":"<jsonInfo escaped>"}; a null jsonInfo leaves the
            // object empty and "{}" is sent.
            clientJsonObj.put("collectSensitiveInfo", jsonInfo);
        } catch (JSONException e) {
            MSDKLog.e("", "setCollectSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            // The load check and the enqueue happen under one lock so they cannot interleave with
            // the replay loop.
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo.getValue(), clientJsonObj.toString());
            } else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo, clientJsonObj.toString()));
            }
        }
    }

    public static void setCouldCollectSensitiveInfo(boolean could) {
        JSONObject clientJsonObj = new JSONObject();
        try {
            // The payload is either {"couldCollect":true} or {"couldCollect":false}.
            clientJsonObj.put("couldCollect", could);
        } catch (JSONException e) {
            MSDKLog.e("", "setCouldCollectSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo.getValue(), clientJsonObj.toString());
            } else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo, clientJsonObj.toString()));
            }
        }
    }

    public static void setSensitiveInfo(String jsonInfo) {
        JSONObject clientJsonObj = new JSONObject();
        try {
            clientJsonObj.put("jsonInfo", jsonInfo);
        } catch (JSONException e) {
            MSDKLog.e("", "setSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {

            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setSensitiveInfo.getValue(), clientJsonObj.toString());
            } else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setSensitiveInfo, clientJsonObj.toString()));
            }
        }
    }

    /**
     * Pairs the method enum with its already-serialized payload for later replay.
     */
    private static class Cache {
        JSMessageDefine.SensitiveMethod methodID;
        String value;

        public Cache(JSMessageDefine.SensitiveMethod methodID, String value) {
            this.methodID = methodID;
            this.value = value;
        }
    }
}
