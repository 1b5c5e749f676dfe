/*
 * Buffers push-service callbacks in one static list, each stored as a method tag plus its
 * arguments, and later replays them against a receiver interface. push appends under the class
 * lock. execute takes a copy and clears the list under that same lock, then calls the handler
 * outside it, so callbacks pushed during a replay wait for the next execute. dispatch reads the
 * argument array by position, as the method tag dictates.
 */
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

    /**
     * Each constant names one receiver method, and dispatch uses it to choose the handler call and
     * how many arguments to cast.
     */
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

        /**
         * args must be given in the order dispatch reads them: for onRegisterResult an Integer and
         * then an XGPushRegisterResult. A wrong order or count is only noticed at dispatch, as a
         * ClassCastException or an ArrayIndexOutOfBoundsException.
         */
        public XGPushMsg(XGReceiverMethod method, Context context, Object... args) {
            this.method = method;
            this.context = context;
            this.args = args;
        }
    }

    /**
     * Shared by all callers and guarded by the class monitor, which both the synchronized static
     * push and the block in execute lock.
     */
    private static final List<XGPushMsg> cache = new ArrayList<>();

    public static synchronized void push(XGPushMsg msg) {
        cache.add(msg);
    }

    public static void execute(IMSDKXGPushReceiverInterface handler) {
        List<XGPushMsg> msgs;
        // Copying and clearing inside the lock means a push made while the loop runs neither
        // changes the list being iterated nor is lost; it lands in the emptied cache. The handler
        // runs without the lock, so a handler may itself call push.
        synchronized (MSDKXGPushMsgCache.class) {
            msgs = new ArrayList<>(cache);
            cache.clear();
        }
        for (XGPushMsg msg : msgs) {
            dispatch(handler, msg);
        }
    }

    private static void dispatch(IMSDKXGPushReceiverInterface handler, XGPushMsg msg) {
        Context context = msg.context;
        Object[] args = msg.args;
        // Each case unboxes args by position. onQueryTagsResult reads three arguments;
        // onTextMessage and the two notification cases read one.
        switch (msg.method) {
            case onRegisterResult:
                handler.onRegisterResult(context, (Integer) args[0], (XGPushRegisterResult) args[1]);
                break;
            case onUnregisterResult:
                handler.onUnregisterResult(context, (Integer) args[0]);
                break;
            case onSetTagResult:
                handler.onSetTagResult(context, (Integer) args[0], (String) args[1]);
                break;
            case onDeleteTagResult:
                handler.onDeleteTagResult(context, (Integer) args[0], (String) args[1]);
                break;
            case onTextMessage:
                handler.onTextMessage(context, (XGPushTextMessage) args[0]);
                break;
            case onNotificationClickedResult:
                handler.onNotificationClickedResult(context, (XGPushClickedResult) args[0]);
                break;
            case onNotificationShowedResult:
                handler.onNotificationShowedResult(context, (XGPushShowedResult) args[0]);
                break;
            case onSetAccountResult:
                handler.onSetAccountResult(context, (Integer) args[0], (String) args[1]);
                break;
            case onDeleteAccountResult:
                handler.onDeleteAccountResult(context, (Integer) args[0], (String) args[1]);
                break;
            case onSetAttributeResult:
                handler.onSetAttributeResult(context, (Integer) args[0], (String) args[1]);
                break;
            case onDeleteAttributeResult:
                handler.onDeleteAttributeResult(context, (Integer) args[0], (String) args[1]);
                break;
            case onQueryTagsResult:
                handler.onQueryTagsResult(context, (Integer) args[0], (String) args[1], (String) args[2]);
                break;
        }
    }
}
