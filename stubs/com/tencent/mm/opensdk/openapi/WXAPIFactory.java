// Stand-in for the WeChat OpenSDK factory (com.tencent.mm.opensdk.openapi.WXAPIFactory). There is
// no WeChat app here: isWXAppInstalled() is false and sendReq sends nothing, unless a test calls
// setAppInstalled(true). A pay request let through that way is answered as WeChat answers it: the
// app's <package>.wxapi.WXPayEntryActivity is started with the response, whose errCode is -2
// (cancelled, nothing paid) unless a test calls setPayAnswer.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";
    static final String EXTRA_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    private static boolean appInstalled = false;
    private static int payAnswer = -2;
    private static BaseReq lastReq;

    public static void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }

    public static BaseReq getLastReq() {
        return lastReq;
    }

    /**
     * appId and checkSignature are ignored here, while the SDK uses checkSignature to decide
     * whether to check the app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.i(TAG, "registerApp " + appId);
            return appInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return appInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq type:" + req.getType() + " installed:" + appInstalled);
            if (!appInstalled) {
                return false;
            }
            lastReq = req;
            // Only a pay request is answered; WeChat also answers a share through WXEntryActivity.
            if (req instanceof PayReq) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.putExtra(EXTRA_ERR_CODE, payAnswer);
                context.startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            // Any type but 5 is read back as a share response, with errCode and errStr only, while
            // the SDK fills the whole response from the bundle.
            BaseResp resp = intent.getIntExtra(EXTRA_TYPE, 0) == 5 ? new PayResp() : new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
