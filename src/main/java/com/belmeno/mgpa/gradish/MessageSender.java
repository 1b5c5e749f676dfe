/*
 * Routes SDK traffic over two background HandlerThreads owned by a lazily built singleton. Game
 * data from sendData and sendDataMap is posted to the main handler and handed on in a fixed order:
 * observers, the data dealer, float frames for the FPS key, thread affinity for the three TID
 * keys, then the vendor bridge, or the cache when the bridge is not initialised. Router codes from
 * sendMessage(int, ...) queue on the sub handler, which maps each message code to a RouterHelper
 * call. JSON messages skip both threads and call the game's callback on the caller's thread.
 */
package com.belmeno.mgpa.gradish;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's hub. Game data is dispatched on the main handler thread to the DataObservers, the FPS
 * dealer, ThreadAffinityManager (the *_TID keys) and the vendor bridge (cached in
 * CloudConfig.cachedGameData until the bridge is initialised). Router work (codes 6-10) runs on the
 * sub handler thread. JSON messages go to the callback the game registered.
 */
public final class MessageSender {
    private static final String TAG = TgpaConstants.TAG;

    public static final int MSG_ROUTER_HEARTBEAT = 6;
    public static final int MSG_ROUTER_TUPLES = 7;
    public static final int MSG_ROUTER_FOREGROUND = 8;
    public static final int MSG_ROUTER_RAW_DATA = 9;
    public static final int MSG_ROUTER_LEGACY_DATA = 10;
    /**
     * Report types RouterHelper.reportData passes to the router for raw and legacy data.
     */
    static final int RAW_DATA_TYPE = 1;
    static final int LEGACY_DATA_TYPE = 0;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MessageSender instance;

    private final HandlerThread mainThread;
    private final HandlerThread subThread;
    /**
     * The main handler has no handleMessage, so it only runs posted Runnables; the sub handler
     * turns each message code into a RouterHelper call.
     */
    private final Handler mainHandler;
    private final Handler subHandler;
    /**
     * Copy-on-write so dispatch can iterate on the main handler thread while another thread adds
     * an observer.
     */
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Both are read once into a local before use, so the null check and the call see the same
     * value; setting null turns that path off.
     */
    private volatile BaseDataReporter dataDealer;
    private volatile IMGPAService.JsonCallback callback;

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    private MessageSender() {
        mainThread = new HandlerThread(TgpaNames.MAIN_HANDLER_NAME);
        // Each thread is started before its looper is fetched, since HandlerThread.getLooper
        // returns null for a thread that is not alive.
        mainThread.start();
        subThread = new HandlerThread(TgpaNames.SUB_HANDLER_NAME);
        subThread.start();
        mainHandler = new Handler(mainThread.getLooper());
        subHandler = new Handler(subThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // obj is the String that sendMessage put into the message.
                handleRouterMessage(msg.what, (String) msg.obj);
            }
        };
    }

    Looper getMainLooper() {
        return mainThread.getLooper();
    }

    Looper getSubLooper() {
        return subThread.getLooper();
    }

    public void addObserver(DataObserver observer) {
        // Null and an already registered observer are ignored, so an observer is called once per
        // item.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void setDataDealer(BaseDataReporter dealer) {
        this.dataDealer = dealer;
    }

    public void setCallback(IMGPAService.JsonCallback callback) {
        this.callback = callback;
    }

    // ---- game data ----

    public void sendData(final int key, final String value) {
        // All dispatch runs on one thread, so items reach observers in the order they were sent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchData(key, value, false);
            }
        });
    }

    /**
     * A key written as a decimal code; other keys are not game data and are dropped.
     */
    public void sendData(final String key, final String value) {
        final int code;
        try {
            // Surrounding spaces are allowed: " 12 " becomes 12, while "fps" or a null key is
            // logged and dropped before anything is posted.
            code = Integer.parseInt(key.trim());
        } catch (Exception e) {
            LogUtil.error("game data key is not a key code: " + key);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchData(code, value, true);
            }
        });
    }

    /**
     * Keys are Numbers or decimal Strings.
     */
    public void sendDataMap(HashMap<Object, String> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The copy is made before posting, so later changes to the caller's map do not reach
        // dispatch. Keys become text: Integer 5 becomes "5"; null keys are dropped, and 5 and "5"
        // collapse into one entry.
        final HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<Object, String> e : data.entrySet()) {
            if (e.getKey() != null) {
                map.put(String.valueOf(e.getKey()).trim(), e.getValue());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchMap(map);
            }
        });
    }

    private void dispatchData(int key, String value, boolean stringKey) {
        // Observer, dealer and affinity failures are logged and the later steps still run.
        for (DataObserver o : observers) {
            try {
                o.onData(key, value);
            } catch (Throwable t) {
                LogUtil.error("data observer failed.", t);
            }
        }
        BaseDataReporter dealer = dataDealer;
        if (dealer != null) {
            try {
                dealer.reportString(key, value);
            } catch (Throwable t) {
                LogUtil.error("data dealer failed.", t);
            }
        }
        // An FPS value that does not parse as a number list has already gone to the observers and
        // the dealer as text, but no float frame is sent.
        if (key == EventType.FPS.getKey()) {
            float[] frame = parseFrame(value);
            if (frame != null) {
                dispatchFloats(key, frame);
            }
        }
        if (isTidKey(key)) {
            try {
                ThreadAffinityManager.getInstance().applyAffinity(key, value);
            } catch (Throwable t) {
                LogUtil.error("thread affinity failed.", t);
            }
        }
        if (VendorBridgeHelper.isInitialized()) {
            VendorBridgeHelper.sendGameData(key, value);
        } else {
            // The cache key type follows the caller: sendData("12", v) caches under String "12"
            // and sendData(12, v) under Integer 12, so the two are separate entries.
            cacheGameData(stringKey ? String.valueOf(key) : Integer.valueOf(key), value);
        }
    }

    private void dispatchMap(HashMap<String, String> map) {
        for (DataObserver o : observers) {
            try {
                // Each observer gets its own copy, so one that edits the map cannot change what
                // the next one sees.
                o.onMapData(new HashMap<>(map));
            } catch (Throwable t) {
                LogUtil.error("data observer failed.", t);
            }
        }
        HashMap<String, String> tids = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            int key;
            try {
                // Non-numeric keys skip the dealer and affinity here, but they have already
                // reached the observers and still go to the bridge in the full map.
                key = Integer.parseInt(e.getKey());
            } catch (NumberFormatException ex) {
                continue;
            }
            BaseDataReporter dealer = dataDealer;
            if (dealer != null) {
                try {
                    dealer.reportString(key, e.getValue());
                } catch (Throwable t) {
                    LogUtil.error("data dealer failed.", t);
                }
            }
            if (isTidKey(key)) {
                // TID entries are gathered and applied in one applyAffinityMap call after the
                // loop.
                tids.put(e.getKey(), e.getValue());
            }
        }
        if (!tids.isEmpty()) {
            try {
                ThreadAffinityManager.getInstance().applyAffinityMap(tids);
            } catch (Throwable t) {
                LogUtil.error("thread affinity failed.", t);
            }
        }
        if (VendorBridgeHelper.isInitialized()) {
            VendorBridgeHelper.sendGameInfo(map);
        } else {
            for (Map.Entry<String, String> e : map.entrySet()) {
                try {
                    // Unlike sendData(String), cached map entries use Integer keys; non-numeric
                    // keys are logged and not cached.
                    cacheGameData(Integer.valueOf(e.getKey()), e.getValue());
                } catch (NumberFormatException ex) {
                    LogUtil.error("game data key is not a key code: " + e.getKey());
                }
            }
        }
    }

    private void dispatchFloats(int key, float[] values) {
        for (DataObserver o : observers) {
            try {
                o.onFloatData(key, values);
            } catch (Throwable t) {
                LogUtil.error("data observer failed.", t);
            }
        }
        BaseDataReporter dealer = dataDealer;
        if (dealer != null) {
            dealer.reportFloats(key, values);
        }
    }

    /**
     * A frame's FPS samples as the game writes them: numbers joined by ',' or '_'.
     */
    private static float[] parseFrame(String value) {
        // Null or blank input gives null. "60,59_58" gives [60, 59, 58]; split drops a trailing
        // separator, but an inner empty part as in "60,,59" fails to parse and the whole frame is
        // discarded.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            String[] parts = value.trim().split("[,_]");
            float[] frame = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                frame[i] = Float.parseFloat(parts[i].trim());
            }
            return frame;
        } catch (NumberFormatException e) {
            LogUtil.error("fps data is not a number list: " + value);
            return null;
        }
    }

    private static boolean isTidKey(int key) {
        return key == EventType.THREAD_TID.getKey() || key == EventType.LIGHT_THREAD_TID.getKey()
                || key == EventType.RESET_THREAD_TID.getKey();
    }

    /**
     * Reports the affinity the thread ended up with, after ThreadAffinityManager applied it.
     */
    public void notifyThreadAffinity(final int type, final int tid) {
        // Posted to the main handler so the report is queued behind any game data already waiting
        // there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ThreadAffinityManager.getInstance().reportAffinity(type, tid);
            }
        });
    }

    // ---- router codes ----

    public void sendMessage(int what, String data, long delayMs) {
        if (what == MSG_ROUTER_HEARTBEAT) {
            // One heartbeat chain at a time.
            subHandler.removeMessages(MSG_ROUTER_HEARTBEAT);
        }
        // Other codes are never removed, so each call adds one more message; a negative delay is
        // clamped to zero and the message is sent at once.
        subHandler.sendMessageDelayed(subHandler.obtainMessage(what, data), Math.max(0L, delayMs));
    }

    private void handleRouterMessage(int what, String data) {
        // Any Throwable is caught and logged so it does not propagate out of handleMessage and
        // stop the sub thread.
        try {
            switch (what) {
                case MSG_ROUTER_HEARTBEAT:
                    RouterHelper.keepHeartbeat();
                    break;
                case MSG_ROUTER_TUPLES:
                    RouterHelper.sendIpTuples(data);
                    break;
                case MSG_ROUTER_FOREGROUND:
                    RouterHelper.connectRouter();
                    break;
                case MSG_ROUTER_RAW_DATA:
                    RouterHelper.reportData(RAW_DATA_TYPE, data);
                    break;
                case MSG_ROUTER_LEGACY_DATA:
                    RouterHelper.reportData(LEGACY_DATA_TYPE, data);
                    break;
                default:
                    LogUtil.error("unknown message: " + what);
                    break;
            }
        } catch (Throwable t) {
            LogUtil.error("router message failed: " + what, t);
        }
    }

    // ---- messages to the game ----

    public void sendMessage(JsonMessage message) {
        if (message == null) {
            return;
        }
        // Without a registered callback the message is logged and lost, not kept for later; the
        // callback runs on the caller's thread, not on a handler thread.
        IMGPAService.JsonCallback cb = callback;
        if (cb == null) {
            LogUtil.d(TAG, "no game callback, message dropped: " + message.type);
            return;
        }
        try {
            // The game receives the enum name, such as "VENDOR", as the message kind.
            cb.onJsonMessage(message.type.name(), message.json);
        } catch (Throwable t) {
            LogUtil.error("game callback failed.", t);
        }
    }

    public void send(JsonMessage message) {
        sendMessage(message);
    }

    // Into CloudConfig.cachedGameData, which VendorBridgeHelper nulls once it has replayed it.
    private static void cacheGameData(Object key, String value) {
        // Once the cache field is null, writes are skipped; null values are skipped too, since
        // ConcurrentHashMap rejects them.
        ConcurrentHashMap<Object, String> cache = CloudConfig.cachedGameData;
        if (cache != null && value != null) {
            cache.put(key, value);
        }
    }
}
