// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk.core.XhsShareSdk). There is no
// Xiaohongshu app here: nothing is shared unless a test calls setAppInstalled(true). A note let
// through that way is answered on the main thread through the registered share callback:
// onSuccess, or onError2 with the code a test gave setShareError.
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

public class XhsShareSdk {
    private static final String TAG = "XhsShareSdk";
    private static boolean appInstalled = false;
    private static Integer shareError = null;
    private static XhsShareCallback shareCallback;
    private static XhsNote lastNote;
    private static int session = 0;

    public static void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    public static boolean isAppInstalled() {
        return appInstalled;
    }

    public static void setShareError(Integer errorCode) {
        shareError = errorCode;
    }

    public static XhsNote getLastNote() {
        return lastNote;
    }

    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        Log.i(TAG, "registerApp " + appKey + " authority:" + config.getFileProviderAuthority());
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        final String sessionId = "session" + (++session);
        Log.i(TAG, "shareNote " + sessionId + " " + note + " installed:" + appInstalled);
        if (!appInstalled) {
            return sessionId;
        }
        lastNote = note;
        final XhsShareCallback cb = shareCallback;
        final Integer error = shareError;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        cb.onSuccess(sessionId);
                    } else {
                        cb.onError2(sessionId, error, error, "share failed", null);
                    }
                }
            });
        }
        return sessionId;
    }
}
