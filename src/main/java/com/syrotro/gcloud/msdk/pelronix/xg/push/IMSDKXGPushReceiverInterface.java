package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * Handler of the XG push callbacks that MSDKXGPushReceiver relays.
 */
public interface IMSDKXGPushReceiverInterface {
    void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult);

    void onUnregisterResult(Context context, int errorCode);

    void onSetTagResult(Context context, int errorCode, String tagName);

    void onDeleteTagResult(Context context, int errorCode, String tagName);

    void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage);

    void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult);

    void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult);

    void onSetAccountResult(Context context, int errorCode, String account);

    void onDeleteAccountResult(Context context, int errorCode, String account);

    void onSetAttributeResult(Context context, int errorCode, String attribute);

    void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    void onQueryTagsResult(Context context, int errorCode, String data, String operateName);
}
