package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.jni.MSDKPIXJSBridge;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends a message to the JS side of the native core: the params become a JSON object.
 */
public class MSDKPIXMessageUtils {

    public static void sendMsgToJs(String seqID, String name, Map<String, ?> params) {
        String json = params == null ? "{}" : new JSONObject(params).toString();
        MSDKLog.d(seqID, "sendMsgToJs " + name + " : " + json);
        MSDKPIXJSBridge.sendMessage(seqID, name, json);
    }
}
