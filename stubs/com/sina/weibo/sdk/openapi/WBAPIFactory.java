// Stand-in for the Weibo SDK factory (com.sina.weibo.sdk.openapi.WBAPIFactory). There is no Weibo
// app here: isWBAppInstalled() is false and nothing is shared, unless a test calls
// setAppInstalled(true). A share let through that way is answered as the SDK answers it, through
// doResultIntent with "_weibo_resp_errcode" (0 done, 1 cancelled, 2 failed) on the sharing
// activity's WbShareCallback; the answer is 1 (cancelled) unless a test calls setShareAnswer.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    private static final String TAG = "WBAPI";
    private static boolean appInstalled = false;
    private static int shareAnswer = 1;
    private static WeiboMultiMessage lastMessage;

    public static void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    public static void setShareAnswer(int code) {
        shareAnswer = code;
    }

    public static WeiboMultiMessage getLastMessage() {
        return lastMessage;
    }

    public static IWBAPI createWBAPI(Context context) {
        return new Api();
    }

    private static class Api implements IWBAPI {
        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            Log.i(TAG, "registerApp " + authInfo);
            listener.onInitSuccess();
        }

        @Override
        public boolean isWBAppInstalled() {
            return appInstalled;
        }

        @Override
        public void shareMessage(final Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Log.i(TAG, "shareMessage installed:" + appInstalled);
            if (!appInstalled) {
                return;
            }
            lastMessage = message;
            if (activity instanceof WbShareCallback) {
                final Intent answer = new Intent().putExtra("_weibo_resp_errcode", shareAnswer);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doResultIntent(answer, (WbShareCallback) activity);
                    }
                });
            }
        }

        @Override
        public void doResultIntent(Intent intent, WbShareCallback callback) {
            if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return;
            }
            int code = intent.getIntExtra("_weibo_resp_errcode", -1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                UiError error = new UiError();
                error.errorMessage = intent.getStringExtra("_weibo_resp_errstr");
                callback.onError(error);
            }
        }
    }
}
