/*
 * Bridges calls to the TDataMaster singleton through reflection. getTDMInstance invokes the static
 * getInstance and returns null, after logging, on any failure. initialize calls the instance's
 * no-argument initialize and returns true only when that call completes without throwing. Each
 * report method starts its own thread, resolves the target method by exact parameter types, and
 * invokes it on a freshly fetched instance, logging any exception instead of passing it to the
 * caller.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.tdatamaster.tdm.TDataMaster;

import java.lang.reflect.Method;
import java.util.Map;

public class MSDKTDMNativeProxy {
    private static final String TDM_CLASS_NAME = "com.tdatamaster.tdm.TDataMaster";

    private static Object getTDMInstance() {
        Object tdm = null;
        try {
            Method method = TDataMaster.class.getMethod("getInstance");
            // The null receiver is used because getInstance is static; an exception thrown inside
            // it arrives wrapped as InvocationTargetException and is caught below.
            tdm = method.invoke(null);
        } catch (Exception ex) {
            MSDKLog.w("", "get TDM failed : " + ex.getMessage());
        }

        return tdm;
    }

    public static boolean initialize(Context pContext) {
        MSDKLog.d("","initTDM start");
        try {
            Object tdm = getTDMInstance();

            // A null instance is only logged and falls through to return false.
            if(tdm == null) {
                MSDKLog.d("", " tdm is null");
            }
            else{
                Method method = tdm.getClass().getMethod("initialize");
                method.invoke(tdm);
                return true;
            }
        } catch (Exception ex) {
            // Reflection wrappers such as InvocationTargetException often carry no message of
            // their own, hence the fallback text.
            MSDKLog.w("", ex.getMessage() == null ? "failed with invocation of initialize" : ex.getMessage());
        }

        return false;
    }

    public static void reportBinary(final int pMode, final String pEventName, final String pByteArray) {
        // Runs off the caller's thread, so the caller gets no result or error back; each call
        // spawns a separate thread, and calls may complete in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Android's default charset is UTF-8, and the length passed is the byte count:
                    // "é" gives 2 bytes, not 1 char.
                    byte[] data = pByteArray.getBytes();
                    Method method = TDataMaster.class.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                    // If getTDMInstance returned null, invoking an instance method with a null
                    // receiver throws, and the catch below logs it.
                    method.invoke(MSDKTDMNativeProxy.getTDMInstance(), pMode, pEventName, data, data.length);
                } catch (Exception ex) {
                    MSDKLog.w("", "reportBinary error: " + ex.getMessage());
                }
            }
        }).start();
    }

    public static void reportEvent(final int pMode, final String pEventName, final Map<String, String> pEventInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = TDataMaster.class.getMethod("reportEvent", int.class, String.class, Map.class);
                    // pEventInfo is handed to the worker thread by reference, not copied here.
                    method.invoke(MSDKTDMNativeProxy.getTDMInstance(), pMode, pEventName, pEventInfo);
                } catch (Exception ex) {
                    MSDKLog.w("", "reportEvent error: " + ex.getMessage());
                }
            }
        }).start();
    }

    public static void reportFile(final int pMode, final String pEventName, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on the worker thread; a null result ends the task without
                // calling TDM.
                byte[] bytes = MSDKFile.readFileWithReturnByte(filePath);

                if(bytes == null) {
                    MSDKLog.e("","readFile error: byte is null");
                    return;
                }
                try {
                    // Goes through the same reportBinary call as string payloads, with the whole
                    // file content and its byte length.
                    Method method = TDataMaster.class.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                    method.invoke(MSDKTDMNativeProxy.getTDMInstance(), pMode, pEventName, bytes, bytes.length);
                } catch (Exception ex) {
                    MSDKLog.e("","reportFile error: " + ex.getMessage());
                }
            }
        }).start();
    }
}
