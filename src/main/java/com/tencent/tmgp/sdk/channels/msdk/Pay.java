/*
 * Routes a payment request by its recharge type to a WeChat or ZHONGXIN payment through
 * ShareHelper, and reports failures to the callback given in init. toPay picks the branch, and
 * each branch reads a JSON receipt from PayParams. It then checks the needed fields and that
 * ShareHelper reports itself available. Finally it hands off to ShareHelper, which receives the
 * InitCallback for the final result. The single instance shares the activity and callback across
 * all calls, so init must run first.
 */
package com.tencent.tmgp.sdk.channels.msdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.permission.model.InitCallback;
import app.permission.model.PayParams;
import app.permission.model.PayResult;

import app.share.ShareHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {

    private InitCallback mNSDKListener;
    private Activity mContext;

    private static Pay mPay;
    private static final String TAG = "NSDK.Pay";

    /**
     * Compared against PayParams.getRechargeType in toPay; only the WEIXIN and ZHONGXIN values
     * have branches, so both ALIPAY values fall to the default failure.
     */
    public class PayMode {
        public static final int ALIPAY_SAND_BOX = 3;       /*支付宝沙箱模式*/
        public static final int ALIPAY_REGULAR = 4;        /*支付宝正常模式*/
        public static final int WEIXIN_SAND_BOX = 5;       /*微信沙箱模式*/
        public static final int WEIXIN_REGULAR = 6;        /*微信正常模式*/
        public static final int ZHONGXIN_REGULAR = 40;        /*中信正常模式*/
    }

    private Pay() {

    }

    /**
     * Creates the single instance lazily under a class lock and checks for null again inside the
     * lock, so two threads racing here do not both construct one.
     */
    public static Pay getIntance() {
        if (mPay == null) {
            synchronized (Pay.class) {
                if (mPay == null) {
                    mPay = new Pay();
                }
            }
        }
        return mPay;
    }

    /**
     * Returns this so calls can chain; each call overwrites the previous activity and callback.
     */
    public Pay init(Activity activity, InitCallback listener) {
        mContext = activity;
        mNSDKListener = listener;
        return this;
    }

    public Pay initAliPay(String partner, String rsaKey) {

        return this;
    }

    /**
     * For example, recharge type 5 or 6 goes to toWxPay, 40 goes to toZhongXinPay, and 3 or 4
     * reports code 21 with no attempt to pay.
     */
    public void toPay(PayParams payParams) {
        switch (payParams.getRechargeType()) {
            case PayMode.WEIXIN_SAND_BOX:
            case PayMode.WEIXIN_REGULAR:
                toWxPay(payParams);
                break;
            case PayMode.ZHONGXIN_REGULAR:
                toZhongXinPay(payParams);
                break;
            default:
                mNSDKListener.onFailure(new PayResult(21, ""));
                break;
        }
    }

    /*!
     *  调起微信支付
     */
    public void toWxPay(PayParams payParams) {

        Log.i(TAG,  "toWxPay");
        // A missing receipt and a receipt that is not a JSON object both end in the same code 21
        // failure with no payment.
        String receipt = payParams.getReceiptDetail();
        if (receipt == null) {
            PayResult payResult = new PayResult(21, "");
            mNSDKListener.onFailure(payResult);
            return;
        }
        Log.d(TAG,  "receipt:" + receipt);
        JSONObject jsonRec;
        try {
            jsonRec = new JSONObject(receipt);
        } catch (JSONException e) {
            e.printStackTrace();
            PayResult payResult = new PayResult(21, "");
            mNSDKListener.onFailure(payResult);
            return;
        }
        // optString returns an empty string for absent keys, so a receipt lacking any of the four
        // fields is rejected by the overload's emptiness check, not here.
        toWxPay(payParams, jsonRec.optString("prepay_id"), jsonRec.optString("nonce_str"),
                jsonRec.optString("time_stamp"), jsonRec.optString("sign"));
    }


    /*!
     *  调起中信支付
     */
    public void toZhongXinPay(PayParams payParams) {

        Log.i(TAG,  "toZhongXinPay");
        String receipt = payParams.getReceiptDetail();
        if (receipt == null) {
            PayResult payResult = new PayResult(21, "");
            mNSDKListener.onFailure(payResult);
            return;
        }
        Log.d(TAG,  "receipt:" + receipt);
        JSONObject jsonRec;
        try {
            jsonRec = new JSONObject(receipt);
        } catch (JSONException e) {
            e.printStackTrace();
            PayResult payResult = new PayResult(21, "");
            mNSDKListener.onFailure(payResult);
            return;
        }

        jsonRec.optString("token_id");
        Log.d(TAG, "toZX "+1);

        // Code 13, not 21, marks a parsed receipt when ShareHelper reports itself unavailable,
        // which lets the caller tell the two cases apart.
        ShareHelper helper = ShareHelper.getInstance(mContext);
        if (!helper.isAvailable()) {
            PayResult payResult = new PayResult(13, "");
            mNSDKListener.onFailure(payResult);
            return;
        }
        Log.d(TAG, "toZX "+2);
        helper.payZhongXin(payParams, mNSDKListener);
    }

    /*!
     *  调起微信支付
     */
    public void toWxPay(PayParams payParams, String prepayId, String nonceStr, String timeStamp, String sign) {

        // All four values must be non-empty; any null or empty one reports code 21 before
        // ShareHelper is touched.
        if (TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp) || TextUtils.isEmpty(sign)) {
            PayResult payResult = new PayResult(21, "");
            mNSDKListener.onFailure(payResult);
            return;
        }
        Log.d(TAG,  "toWxPay "+1);
        if (!ShareHelper.getInstance(mContext).isAvailable()) {
            PayResult payResult = new PayResult(13, "");
            mNSDKListener.onFailure(payResult);
            return;
        }
        Log.d(TAG,  "toWxPay "+2);
        // From here the result reaches mNSDKListener through ShareHelper, not through this class.
        ShareHelper.getInstance(mContext).payWeixin(payParams, prepayId, nonceStr, timeStamp, sign, mNSDKListener);
    }

}
