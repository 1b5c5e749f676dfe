/*
 * Lazily created singleton that owns two started HandlerThreads, a worker and a callback thread,
 * each with a Handler bound to its Looper. post queues work on the worker thread, and the Looper
 * getters let other code attach its own handlers to either thread. release quits both loopers and
 * drops the singleton, so the next getInstance builds a fresh pair of threads. isThreadAlive
 * locates the worker thread by name in the list of threads.
 */
package app.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import app.sdk.log.ByteStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ThreadManager
 * <p>
 * ThreadManager 用于管理工作和回调两大通道
 */
public class ThreadManager {
    /**
     * initTagBytes
     */
    private static final byte[] initTagBytes = {};
    /**
     * startTagBytes
     */
    private static final byte[] startTagBytes = {};
    /**
     * 实例
     */
    private static ThreadManager instance;
    /**
     * 工作线程的 Handler
     */
    private Handler workerHandler = null;
    /**
     * 回调线程的 Handler
     */
    private Handler callbackHandler = null;

    /**
     * 线程集合
     */
    private List threads = new ArrayList();

    private ThreadManager() {
        workerHandler = createHandler(ByteStrings.bytesToString(initTagBytes));
        callbackHandler = createHandler(ByteStrings.bytesToString(startTagBytes));
    }

    /**
     * The thread is started before getLooper, which blocks until the looper exists. Each thread is
     * recorded so that isThreadAlive can find it.
     */
    private Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        threads.add(thread);
        return handler;
    }

    /**
     * The inner check under the class lock keeps two racing first callers from each building a
     * thread pair.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Runnables run one at a time, in posting order, on the worker thread.
     */
    public void post(Runnable runnable) {
        workerHandler.post(runnable);
    }

    public boolean isThreadAlive() {

        // Returns the liveness of the first thread whose name matches the worker name, ignoring
        // case. The worker is added first, so it wins if both names match; with no match the
        // result is false.
        for (Object threadValue : threads) {
            HandlerThread thread = (HandlerThread) threadValue;
            String tag = thread.getName();
            if (tag.equalsIgnoreCase(ByteStrings.bytesToString(initTagBytes))) {
                return thread.isAlive();
            }
        }
        return false;
    }

    public Looper getCallbackLooper() {
        return callbackHandler.getLooper();
    }

    public Looper getWorkerLooper() {
        return workerHandler.getLooper();
    }

    /**
     * Quitting each looper lets its thread finish. The handlers are nulled, so a repeated release
     * skips them, and the instance is dropped so the next getInstance creates new threads.
     */
    public void release() {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
        if (callbackHandler != null) {
            callbackHandler.getLooper().quit();
            callbackHandler = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
}
