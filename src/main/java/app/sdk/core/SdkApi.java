/*
 * Public static facade over the package-private SdkState. Each getter, initSdk and shutdownSdk
 * forwards directly to it, while setLogEnabled toggles SdkLog. Extending SdkState gives access to
 * its protected initialize and shutdown. The status getters return SdkState's own AtomicInteger
 * objects, so every caller shares and can change the same counters.
 */
package app.sdk.core;

import android.content.Context;
import app.sdk.log.SdkLog;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SdkApi extends SdkState {
    /**
     * 获取秘钥
     */
    public static String getSecret() {
        return SdkState.getSecret();
    }

    /**
     * 获取状态码A
     */
    public static AtomicInteger getStatusA() {
        return SdkState.getStatusA();
    }

    /**
     * 获取状态码B
     */
    public static AtomicInteger getStatusB() {
        return SdkState.getStatusB();
    }

    /**
     * 获取状态码C
     */
    public static AtomicInteger getStatusC() {
        return SdkState.getStatusC();
    }

    /**
     * 获取状态码D
     */
    public static AtomicInteger getStatusD() {
        return SdkState.getStatusD();
    }

    /**
     * 获取context，初始化设置的值
     */
    public static Context getContext() {
        return SdkState.getContext();
    }

    /**
     * 渠道号
     */
    public static String getChannel() {
        return SdkState.getChannel();
    }

    /**
     * 用户id
     */
    public static String getUserId() {
        return SdkState.getUserId();
    }

    /**
     * 是否成功初始化，并且是否已开启
     */
    public static boolean isInitialized() {
        return SdkState.isInitialized();
    }

    /**
     * 获取应用id
     */
    public static String getAppId() {
        return SdkState.getAppId();
    }

    /**
     * 线程是否正在运行
     * @return true，线程已初始化并在运行，反之false
     */
    public static boolean isRunning() {
        /*
         * 工作线程是否运行，若SDK未初始化则不检测
         */
        if (isInitialized()) {
            // The worker thread is checked only while ready and started are both true. Before
            // initSdk or after shutdown it returns false without calling getInstance, which would
            // otherwise create new handler threads.
            return ThreadManager.getInstance().isThreadAlive();
        }
        return false;
    }

    /**
     * 是否打开日志，true，打开；false,关闭
     */
    public static void setLogEnabled(boolean enabled) {
        SdkLog.setEnabled(enabled);
    }

    /**
     * Returns 0 on success, 1 for a null context, 2 if already started, and 3 if initialization
     * threw. The appKey argument becomes the value returned by getUserId.
     */
    public static int initSdk(Context context, String appId, String channelId,
                              String secret, String appKey) {
        return SdkState.initialize(context, appId, channelId, secret, appKey);
    }

    /**
     * Clears the ready and started flags and quits both handler threads. Because started is then
     * false, a later initSdk proceeds instead of returning 2.
     */
    public static void shutdownSdk() {
        SdkState.shutdown();
    }
}
