package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Push callbacks received while no handler is set, kept in arrival order. execute hands them to a
 * handler, oldest first, and empties the cache.
 */
public class MSDKXGPushMsgCache {

    public enum XGReceiverMethod {
        onRegisterResult,
        onUnregisterResult,
        onSetTagResult,
        onDeleteTagResult,
        onTextMessage,
        onNotificationClickedResult,
        onNotificationShowedResult,
        onSetAccountResult,
        onDeleteAccountResult,
        onSetAttributeResult,
        onDeleteAttributeResult,
        onQueryTagsResult
    }

    /**
     * One callback: which method, its context and its other arguments in order.
     */
    public static class XGPushMsg {
        final XGReceiverMethod method;
        final Context context;
        final Object[] args;

        public XGPushMsg(XGReceiverMethod method, Context context, Object... args) {
            this.method = method;
            this.context = context;
            this.args = args;
        }
    }

    private static final List<XGPushMsg> cache = new ArrayList<>();

    public static synchronized void push(XGPushMsg msg) {
        cache.add(msg);
    }

    public static void execute(IMSDKXGPushReceiverInterface handler) {
        List<XGPushMsg> msgs;
        synchronized (MSDKXGPushMsgCache.class) {
            msgs = new ArrayList<>(cache);
            cache.clear();
        }
        for (XGPushMsg msg : msgs) {
            dispatch(handler, msg);
        }
    }

    private static void dispatch(IMSDKXGPushReceiverInterface h, XGPushMsg msg) {
        Context c = msg.context;
        Object[] a = msg.args;
        switch (msg.method) {
            case onRegisterResult:
                h.onRegisterResult(c, (Integer) a[0], (XGPushRegisterResult) a[1]);
                break;
            case onUnregisterResult:
                h.onUnregisterResult(c, (Integer) a[0]);
                break;
            case onSetTagResult:
                h.onSetTagResult(c, (Integer) a[0], (String) a[1]);
                break;
            case onDeleteTagResult:
                h.onDeleteTagResult(c, (Integer) a[0], (String) a[1]);
                break;
            case onTextMessage:
                h.onTextMessage(c, (XGPushTextMessage) a[0]);
                break;
            case onNotificationClickedResult:
                h.onNotificationClickedResult(c, (XGPushClickedResult) a[0]);
                break;
            case onNotificationShowedResult:
                h.onNotificationShowedResult(c, (XGPushShowedResult) a[0]);
                break;
            case onSetAccountResult:
                h.onSetAccountResult(c, (Integer) a[0], (String) a[1]);
                break;
            case onDeleteAccountResult:
                h.onDeleteAccountResult(c, (Integer) a[0], (String) a[1]);
                break;
            case onSetAttributeResult:
                h.onSetAttributeResult(c, (Integer) a[0], (String) a[1]);
                break;
            case onDeleteAttributeResult:
                h.onDeleteAttributeResult(c, (Integer) a[0], (String) a[1]);
                break;
            case onQueryTagsResult:
                h.onQueryTagsResult(c, (Integer) a[0], (String) a[1], (String) a[2]);
                break;
        }
    }
}
