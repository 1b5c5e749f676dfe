/*
 * Sends images and pay requests to WeChat through one app-wide instance that holds the WeChat API
 * handle, the registered ids and at most one pending pay. register should come first, since the
 * pay requests copy appId and partnerId as they stand and the lazy handle is built with appId. A
 * pay stores its order and listener in sendPay, and the stored listener is cleared when the send
 * fails or when onPayResult takes it. A second pay sent before the first is answered overwrites
 * the stored listener and order.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceUtils;
import app.permission.model.InitCallback;
import app.permission.model.PayParams;
import app.permission.model.PayResult;
import app.permission.model.ShareParams;
import app.permission.model.ShareResult;

/**
 * WeChat share and pay. register is called with the partner id (WX_PID) and the WeChat app id
 * (WX_APPID). A share reports its own result (180 sent, 181 not sent), because WXEntryActivity is
 * the MSDK's agent and no WeChat answer reaches ShareManager. A pay keeps its listener until the
 * WeChat answer arrives through WXPayEntryActivity and onPayResult.
 */
public class ShareHelper {

    private static final String TAG = "NSDK.ShareHelper";
    private static final int THUMB_SIZE = 150;
    private static ShareHelper instance;

    private final Context context;
    private IWXAPI wxApi;
    private String partnerId;
    private String appId;
    private InitCallback payListener;
    private PayParams payParams;

    private ShareHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the application context, not the caller's. A first call with a null context returns
     * null and creates nothing.
     */
    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    public void register(String partnerId, String appId) {
        Log.i(TAG, "register partnerId:" + partnerId + " appId:" + appId);
        this.partnerId = partnerId;
        this.appId = appId;
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            // Built lazily with whatever appId holds, which is null if register has not run yet.
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        }
        return wxApi;
    }

    /** WeChat is installed. */
    public boolean isInstalled() {
        return getWxApi().isWXAppInstalled();
    }

    /** WeChat can take a pay request: installed, and this app registered with its ids. */
    public boolean isAvailable() {
        // Both ids must be non-empty, so being installed is not enough before register has run.
        return isInstalled() && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId);
    }

    /**
     * Shares the image (with the "title|body" text) to a WeChat friend (type 1) or to Moments
     * (type 2).
     */
    public void share(ShareParams params, InitCallback callback) {
        Log.i(TAG, "share type:" + params.getType());
        Bitmap bitmap = BitmapFactory.decodeFile(params.getImagePath());
        // An image that cannot be decoded is reported as code 11 through onSuccess, and nothing is
        // sent.
        if (bitmap == null) {
            callback.onSuccess(new ShareResult(11, params.getType(), ""));
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(DeviceUtils.compressBitmapToSize(bitmap, 10 * 1024 * 1024, false)));
        String text = params.getText();
        if (!DeviceUtils.isBlank(text)) {
            // The limit of 2 splits only at the first bar. For example, "A|B|C" gives the title
            // "A" and the description "B|C", while text with no bar gets an empty title and the
            // whole text as its description.
            String[] strs = text.split("\\|", 2);
            msg.title = strs.length > 1 ? strs[0] : "";
            msg.description = strs.length > 1 ? strs[1] : text;
        }
        // The thumbnail is 150 wide with the height scaled to match. A 1080x1920 image gives
        // 150*1920/1080 = 266 after integer division. Math.max keeps a very wide image, such as
        // 3000x10 (giving 0), at a height of 1.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth()), true);
        msg.thumbData = DeviceUtils.toSquareJpegBytes(thumb, true);
        // Recycled only after both the compressed image and the thumbnail have been made from it.
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Type 2 goes to Moments, and any other type to a friend chat.
        req.scene = params.getType() == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = getWxApi().sendReq(req);
        Log.i(TAG, "share sent:" + sent);
        callback.onSuccess(new ShareResult(sent ? 180 : 181, params.getType(), ""));
    }

    public void payWeixin(PayParams payParams, String prepayId, String nonceStr, String timeStamp, String sign, InitCallback listener) {
        Log.i(TAG, "payWeixin order:" + payParams.getOrderId());
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        sendPay(payParams, req, listener);
    }

    /**
     * ZhongXin (CITIC) pay goes through WeChat with the token_id of the receipt as the prepay id.
     */
    public void payZhongXin(PayParams payParams, InitCallback listener) {
        Log.i(TAG, "payZhongXin order:" + payParams.getOrderId());
        String tokenId = "";
        JSONObject receipt = null;
        try {
            receipt = new JSONObject(payParams.getReceiptDetail());
            tokenId = receipt.optString("token_id");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // An empty token covers a receipt that failed to parse as well as one without token_id.
        // Returning here also means receipt is never null below.
        if (TextUtils.isEmpty(tokenId)) {
            listener.onFailure(payResult(payParams, 21, ""));
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = tokenId;
        req.nonceStr = receipt.optString("nonce_str");
        req.timeStamp = receipt.optString("time_stamp");
        req.packageValue = "Sign=WXPay";
        req.sign = receipt.optString("sign");
        sendPay(payParams, req, listener);
    }

    private void sendPay(PayParams payParams, PayReq req, InitCallback listener) {
        // Stored before sending so that onPayResult can match the answer to this order.
        this.payParams = payParams;
        this.payListener = listener;
        if (!getWxApi().sendReq(req)) {
            // Cleared so that a stray answer after a failed send finds no pending pay.
            this.payListener = null;
            listener.onFailure(payResult(payParams, 131, ""));
        }
    }

    /**
     * The WeChat pay answer: 0 paid (130), -2 cancelled (132), anything else failed (131).
     */
    public void onPayResult(int errCode, String errStr) {
        Log.i(TAG, "onPayResult errCode:" + errCode + " errStr:" + errStr);
        // For example, errCode -1 maps to 131.
        int code = errCode == 0 ? 130 : (errCode == -2 ? 132 : 131);
        InitCallback listener = payListener;
        // Taken and cleared before the callback, so a repeated answer for the same pay is only
        // logged.
        payListener = null;
        if (listener == null) {
            Log.e(TAG, "onPayResult no pay waiting");
            return;
        }
        listener.onFailure(payResult(payParams, code, errCode == 0 ? "" : errStr));
    }

    private static PayResult payResult(PayParams payParams, int code, String msg) {
        PayResult result = new PayResult(code, msg);
        // A null payParams still yields a result, but without order and product ids.
        if (payParams != null) {
            result.setOrderId(payParams.getOrderId());
            result.setProductId(payParams.getProductId());
        }
        return result;
    }
}
