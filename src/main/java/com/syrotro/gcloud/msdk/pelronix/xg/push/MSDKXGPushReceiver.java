/*
 * Receives XG push callbacks and forwards each one to a static IMSDKXGPushReceiverInterface. When
 * no interface is set, each callback wraps its arguments in an XGPushMsg, tagged with the matching
 * XGReceiverMethod, and passes it to MSDKXGPushMsgCache.push. Setting a non-null interface hands
 * it to MSDKXGPushMsgCache.execute. Every callback follows this same forward-or-queue pattern.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MSDKXGPushReceiver extends XGPushBaseReceiver {

    /**
     * Static, so it is shared by every receiver instance. It is null until set, and setting it
     * back to null sends later callbacks into the cache again.
     */
    private static IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface;

    /**
     * The field is assigned before execute runs, so callbacks that arrive after the assignment go
     * straight to the interface instead of the cache.
     */
    public static void setIMSDKXGPushReceiverInterface(IMSDKXGPushReceiverInterface msdkXGPushReceiverInterface) {
        MSDKXGPushReceiver.msdkXGPushReceiverInterface = msdkXGPushReceiverInterface;

        if (msdkXGPushReceiverInterface != null) {
            MSDKXGPushMsgCache.execute(msdkXGPushReceiverInterface);
        }
    }

    /**
     * The cached message holds the method tag followed by the callback's arguments in parameter
     * order, here the context, errorCode and the register result.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onRegisterResult(context, errorCode, xgPushRegisterResult);
        } else {
            MSDKXGPushMsgCache.push(
                new MSDKXGPushMsgCache.XGPushMsg(
                    MSDKXGPushMsgCache.XGReceiverMethod.onRegisterResult,
                    context,
                    errorCode,
                    xgPushRegisterResult
                )
            );
        }
    }

    /**
     * Only the context and errorCode are cached for this callback.
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onUnregisterResult(context, errorCode);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onUnregisterResult,
                context,
                errorCode
            )
        );
        }
    }

    /**
     * Caches the tag name after the error code, matching the parameter order.
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetTagResult(context, errorCode, tagName);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onSetTagResult,
                context,
                errorCode,
                tagName
            )
        );
        }
    }

    /**
     * Same shape as onSetTagResult but tagged as a delete, so the two stay distinct in the cache.
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteTagResult(context, errorCode, tagName);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onDeleteTagResult,
                context,
                errorCode,
                tagName
            )
        );
        }
    }

    /**
     * Text messages carry no error code, so only the context and the message object are cached.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onTextMessage(context, xgPushTextMessage);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onTextMessage,
                context,
                xgPushTextMessage
            )
        );
        }
    }

    /**
     * A click result is cached with its context and no error code.
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onNotificationClickedResult(context, xgPushClickedResult);
        } else {
        MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onNotificationClickedResult,
                context,
                xgPushClickedResult
            )
        );
        }

    }

    /**
     * The showed-result object is cached the same way as a click result, under its own tag.
     */
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onNotificationShowedResult(context, xgPushShowedResult);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onNotificationShowedResult,
                context,
                xgPushShowedResult
            )
        );
        }
    }

    /**
     * Caches the account string after the error code.
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetAccountResult(context, errorCode, account);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onSetAccountResult,
                context,
                errorCode,
                account
            )
        );
        }
    }

    /**
     * Same arguments as onSetAccountResult, under the delete tag.
     */
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteAccountResult(context, errorCode, account);
        } else {
            MSDKXGPushMsgCache.push(
                new MSDKXGPushMsgCache.XGPushMsg(
                    MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAccountResult,
                    context,
                    errorCode,
                    account
                )
            );
        }
    }

    /**
     * Caches the attribute string after the error code.
     */
    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attribute) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onSetAttributeResult(context, errorCode, attribute);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onSetAttributeResult,
                context,
                errorCode,
                attribute
            )
        );
        }
    }

    /**
     * Same arguments as onSetAttributeResult, under the delete tag.
     */
    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onDeleteAttributeResult(context, errorCode, attribute);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onDeleteAttributeResult,
                context,
                errorCode,
                attribute
            )
        );
        }
    }

    /**
     * The only callback with four values: context, errorCode, data and then operateName, cached in
     * that same order.
     */
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {

        if (msdkXGPushReceiverInterface != null) {
            msdkXGPushReceiverInterface.onQueryTagsResult(context, errorCode, data, operateName);
        } else {
            MSDKXGPushMsgCache.push(
            new MSDKXGPushMsgCache.XGPushMsg(
                MSDKXGPushMsgCache.XGReceiverMethod.onQueryTagsResult,
                context,
                errorCode,
                data,
                operateName
            )
        );
        }
    }

}
