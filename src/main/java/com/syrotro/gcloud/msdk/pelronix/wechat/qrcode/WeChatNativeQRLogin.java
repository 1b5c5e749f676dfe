/*
 * Runs a WeChat QR-code login through the open SDK's IDiffDevOAuth, with this class as its
 * OAuthListener. showQRCode builds the scope, reads the app id through ConfigManager and starts
 * auth. The SDK then calls back here: image, scan and finish events become intents that start
 * WeChatQRCodeActivity with an action, and the final result becomes a JSON string for the
 * WeChatNativeQRCodeListener. One shared instance serves every caller, and the static mSeqId tags
 * its logs and its failure JSON. cancel ends a session and can report it as a user cancel.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.ConfigManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.wechat.WeChatConst;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatNativeQRLogin implements OAuthListener {

    private static final String TAG = "QRLogin";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile WeChatNativeQRLogin instance = null;
    /**
     * Static and kept between calls, so later callbacks and intents carry whatever id the most
     * recent getInstance call stored.
     */
    private static String mSeqId = "";

    private IDiffDevOAuth wxOAuth = null;

    /**
     * Replaced by each showQRCode and cleared by cancel; while it is null, the notify methods only
     * log.
     */
    private WeChatNativeQRCodeListener listener;

    private WeChatNativeQRLogin() {
        wxOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
    }

    /**
     * Creates the instance once under the class lock, then updates mSeqId; a null or empty seqId
     * keeps the earlier value.
     */
    public static WeChatNativeQRLogin getInstance(String seqId) {
        if (null == instance) {
            synchronized (WeChatNativeQRLogin.class) {
                if (null == instance) {
                    instance = new WeChatNativeQRLogin();
                }
            }
        }

        if (null != seqId && !seqId.isEmpty()) {
            mSeqId = seqId;
        }

        return instance;
    }

    /**
     * Reports code 2 for a user cancel and 3 for other errors in this class, with thirdCode fixed
     * at -1. A JSONException is only logged, so whatever fields were set are still sent.
     */
    private void notifyLoginFail(int code, String msg) {
        MSDKLog.e(mSeqId, "code : " + code + ", msg : " + msg);

        if (null != listener) {
            JSONObject loginRet = new JSONObject();

            try {
                loginRet.put("code", code);
                loginRet.put("thirdCode", -1);
                loginRet.put("msg", msg);
                loginRet.put("seqId", mSeqId);
            } catch (JSONException e) {
                MSDKLog.e(mSeqId, "notifyLoginFail with error: " + e.getMessage());
            }

            listener.notifyLoginFail(loginRet.toString());
        }
    }

    /**
     * pluginData is nested JSON turned into a string: a code of abc gives pluginData
     * {"code":"abc"} inside the outer object.
     */
    private void notifyLoginSuccess(String wechatCode) {
        Log.e(TAG, "[ " + mSeqId + " ] code received");

        if (null != listener) {
            JSONObject loginRet = new JSONObject();

            try {
                //覆盖Channel信息,用于区分渠道
                loginRet.put("channel", "WeChat");
                loginRet.put("channelID", 1);

                JSONObject pluginData = new JSONObject();
                pluginData.put("code", wechatCode);

                loginRet.put("pluginData", pluginData.toString());
            } catch (JSONException e) {
                MSDKLog.e(mSeqId, "notifyLoginSuccess with error: " + e.getMessage());
            }

            listener.notifyLoginSuccess(loginRet.toString());
        }
    }

    /**
     * Produces a file path that the QR activity can load, reporting error 3 when no path results.
     */
    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {

        Log.d(TAG, "[ " + mSeqId + "] qrcodeImgPath : " + qrcodeImgPath);

        String path = null;
        Bitmap bmp = null;

        // A non-null qrcodeImgPath is used as it is. Otherwise imgBuf is decoded and
        // written as msdk/qrcodeImg.png in private app storage, replacing any earlier image.
        if (null != qrcodeImgPath) {
            path = qrcodeImgPath;
            bmp = BitmapFactory.decodeFile(path);
        } else {
            if (null != imgBuf) {
                bmp = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
                if (null != bmp) {
                    ContextWrapper cw = new ContextWrapper(MSDKPlatform.getActivity());
                    File directory = cw.getDir("msdk", Context.MODE_PRIVATE);
                    File file = new File(directory, "qrcodeImg.png");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        path = file.getAbsolutePath();
                    } catch (Exception e) {
                        Log.e(TAG, "onAuthGotQrcode fail, message : " + e.getMessage());
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                Log.e(TAG, "io exception, message : " + e.getMessage());
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "[ " + mSeqId + " ] qrcodeImgPath and imgBuf are both null");
            }
        }

        // Only the path is passed on, so the decoded bitmap is freed here. In the qrcodeImgPath
        // branch the path is kept even if decoding that file failed.
        if (bmp != null) {
            bmp.recycle();
        }

        // Path is still null when both inputs were null, imgBuf failed to decode, or writing the
        // PNG threw.
        if (null == path) {
            notifyLoginFail(3, "weixin qr code login, get qr code image error!");
        } else { //Send message to update QRCode image
            updateQrCodeImgActivity(WeChatQRCodeActivity.ACTION_READY, path);
        }
    }

    @Override
    public void onQrcodeScanned() {

        Log.d(TAG, "[ " + mSeqId + " ] onQrcodeScanned");

        //Send message to update UI when QRCode scanned
        updateQrCodeImgActivity(WeChatQRCodeActivity.ACTION_SCANNED, null);
    }

    /**
     * Hides the QR activity before reporting, whatever the result.
     */
    @Override
    public void onAuthFinish(OAuthErrCode errCode, String code) {

        Log.d(TAG, "[ " + mSeqId + " ] onAuthFinish, errCode : " + errCode);

        //Notify UI to hide QRCodeActivity
        updateQrCodeImgActivity(WeChatQRCodeActivity.ACTION_HIDE, null);

        // OK passes the auth code on as success, Cancel maps to failure code 2, and any other
        // error maps to code 3.
        switch (errCode) {
            case WechatAuth_Err_OK:
                notifyLoginSuccess(code);
                break;
            case WechatAuth_Err_Cancel:
                notifyLoginFail(2, "onAuthFinish errCode : " + errCode + ", user cancel");
                break;
            default:
                notifyLoginFail(3, "onAuthFinish errCode : " + errCode);
                break;
        }
    }

    /**
     * Stops any running auth and drops its listeners first, so an earlier session does not keep
     * calling back alongside the new one.
     */
    public void showQRCode(Context ctx, String nonceStr, String timestamp, String signature, String extraScope,
                           WeChatNativeQRCodeListener listener) {
        MSDKLog.d(mSeqId, "showQRCode invoked");

        //Clear all listeners when login
        wxOAuth.stopAuth();
        wxOAuth.removeAllListeners();

        this.listener = listener;
        String scope = "snsapi_login,snsapi_userinfo,snsapi_friend,snsapi_message";

        // A non-empty extraScope is appended after a comma; snsapi_x gives the four base scopes
        // followed by ,snsapi_x.
        if (null != extraScope && !extraScope.isEmpty()) {
            scope = "snsapi_login,snsapi_userinfo,snsapi_friend,snsapi_message," + extraScope;
        }

        Log.d(TAG, "qrlogin scope : " + scope);

        String wechatId = ConfigManager
                                .getInstance(ctx)
                                .readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION,
                                        WeChatConst.MSDK_WECHAT_APP_ID);

        // A false return is reported at once as error 3; otherwise results arrive later through
        // the OAuthListener callbacks.
        boolean isAuthSuccess = wxOAuth.auth(wechatId, scope, nonceStr, timestamp, signature, this);

        if (!isAuthSuccess) {
            notifyLoginFail(3, "weixin qr code login, sdk auth fail");
        }
    }

    /**
     * Unlike showQRCode, this also detaches the SDK. The cancel callback goes out before the
     * listener is cleared, so it still reaches the caller.
     */
    public void cancel(boolean showCancelCallback) {

        Log.d(TAG, "cancel scan code login");

        wxOAuth.stopAuth();
        wxOAuth.removeAllListeners();
        wxOAuth.detach();

        if (showCancelCallback) {
            notifyLoginFail(2, "weixin qc code login, user cancel");
        }

        listener = null;
    }

    /**
     * Every state change is a new startActivity call carrying the action and mSeqId; qrcode_img is
     * added only when a path is given, which here is the ready case.
     */
    private void updateQrCodeImgActivity(String action, String path) {
        Intent intent = new Intent(MSDKPlatform.getActivity(), WeChatQRCodeActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("mSeqId", mSeqId);
        if (null != path) {
            intent.putExtra("qrcode_img", path);
        }
        MSDKPlatform.getActivity().startActivity(intent);
    }
}
