/*
 * Static entry point for popup dialogs, built on shared static state that is created once. init
 * must run first: it builds the popup and config managers, loads local config and initialises the
 * login-state singleton. requestRemoteConfig then stores host, game ID and SDK key and starts a
 * single remote config update. The havePopupWindow queries and the show methods read the current
 * config set from configManager and answer false or report Action.ERROR until that set exists and
 * reports itself initialised. The show methods hand the chosen config or configs to popupManager
 * on a new thread.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigSet;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

/**
 * MSDKPopup入口，SDK接入时，弹窗相关调用均通过MSDKPopup进行
 */
public class MSDKPopup {

    /**
     * Volatile so that the unlocked reads at the top of every public method see the write made
     * inside initLock. Because it is written last in init, a thread that reads true also sees both
     * managers assigned.
     */
    private static volatile boolean isInited = false;
    /**
     * One-shot flag that is never reset, so later calls with a different host, game ID or SDK key
     * are ignored.
     */
    private static volatile boolean isRequestedRemoteConfig = false;
    /**
     * Both managers stay null until init, which is why each public method checks isInited before
     * touching them.
     */
    private static MSDKPopupManager popupManager;
    private static MSDKPopupConfigManager configManager;
    public static final int NONE = 0;

    /**
     * Separate monitors let init and requestRemoteConfig each use double-checked locking on their
     * own volatile flag without blocking each other.
     */
    private static Object initLock = new Object();
    private static Object requestLock = new Object();

    /**
     * 查询场景是否有弹窗,需要在requestRemoteConfig之后调用
     * @param scene: 场景，同showDialog传入的参数
     */
    public static boolean havePopupWindow(Context context, String scene) {
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return false;
        }

        if (TextUtils.isEmpty(scene)) {
            MSDKPopupLog.e("MSDKPopup.havePopupWindow failed: scene is empty");
            return false;
        }

        // If no config set is available yet, the query answers false at once instead of waiting
        // for it.
        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            return false;
        }
        // An unknown scene can yield null here, and it is passed to shouldPopup unchanged.
        MSDKPopupConfig config = configSet.getPopupByScene(scene);
        return popupManager.shouldPopup(config, false);
    }

    /**
     * 查询场景类型是否有弹窗,需要在requestRemoteConfig之后调用
     * @param sceneType: 场景类型
     */
    public static boolean havePopupWindow(Context context, int sceneType) {
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return false;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            return false;
        }
        // An int that valueOf maps to ERROR is rejected before any lookup.
        MSDKPopupConfig.SceneType type = MSDKPopupConfig.SceneType.valueOf(sceneType);
        if (type == MSDKPopupConfig.SceneType.ERROR) {
            MSDKPopupLog.e("sceneType is invalid");
            return false;
        }
        ArrayList<MSDKPopupConfig> configs = configSet.getPopupsBySceneType(type);
        if (null == configs || configs.size() <= 0) {
            MSDKPopupLog.d("sceneConfigs size is 0");
            return false;
        }
        // 只要有一个配置可以弹出即返回true
        for (MSDKPopupConfig config : configs) {
            // Stops at the first match. For configs [A, B, C] where A fails and B passes, the
            // result is true and C is never checked.
            if (popupManager.shouldPopup(config, false)) {
                return true;
            }
        }
        MSDKPopupLog.d("there are no valid dialogs");
        return false;
    }

    /**
     * 初始化, 加载本地配置, 请尽早调用，否则可能因为未初始化，导致后续不能正确弹窗
     * @param context: 不能传null
     */
    public static void init(Context context) {
        if (isInited) {
            return;
        }
        synchronized (initLock) {
            // Second check for a thread that waited on the lock while another thread finished
            // init, so the managers are not created twice.
            if (isInited) {
                return;
            }
            popupManager = new MSDKPopupManager(context);
            configManager = new MSDKPopupConfigManager(context);
            // Local config is loaded and login state initialised before the flag is published, so
            // callers passing the isInited check never see these steps half done.
            configManager.loadPopupConfig();
            MSDKPopupLoginState.getInstance().init(context);
            isInited = true;
        }
    }

    /**
     * 设置登录态
     * @param channelId: 登录渠道
     */
    public static void setLoginState(int channelId, String gOpenID, String vopenID, String jwtToken) {
        // Calls made before init are dropped silently, with no log and no queued state.
        if (!isInited) {
            return;
        }
        if (null == popupManager) {
            return;
        }
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        loginState.channelID = channelId;
        loginState.gOpenID = gOpenID;
        loginState.token = vopenID;
        loginState.jwtToken = jwtToken;
    }

    /**
     * 获取远程配置, 只会执行一次
     * @param host: 要切换域名时传入参数，不传null即可
     * @param gameID: 游戏ID
     * @param sdkKey: 获取的SDK Key
     */
    public static void requestRemoteConfig(String host, String gameID, String sdkKey) {
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return;
        }
        if (null == configManager) {
            MSDKPopupLog.e("configManager is null!");
            return;
        }
        // Fast path without taking the lock. The check is repeated inside the lock for callers
        // that race here.
        if (isRequestedRemoteConfig) {
            MSDKPopupLog.d("requestRemoteConfig has been executed!");
            return;
        }

        synchronized (requestLock) {
            if (isRequestedRemoteConfig) {
                return;
            }
            // A null or empty host keeps the current MSDKPopupUriConstants.HOST. Any other value
            // replaces that global for every later request.
            if (!TextUtils.isEmpty(host)) {
                MSDKPopupUriConstants.HOST = host;
            }

            // Stored on the login-state singleton before the update is started.
            MSDKPopupLoginState.getInstance().gameID = gameID;
            MSDKPopupLoginState.getInstance().sdkKey = sdkKey;
            //发起拉取
            configManager.startUpdateConfigSet();
            // Set only after startUpdateConfigSet returns, so if that call throws, the flag stays
            // false and a later call can try again.
            isRequestedRemoteConfig = true;
        }
    }

    /**
     * 显示指定场景的弹窗
     * @param activity: 当前页面的activity
     * @param scene: 场景
     * @param callback: 弹窗时的回调
     */
    public static void showDialog(final Activity activity,
                                  final String scene,
                                  final IMSDKPopupWindowCallback callback) {
        // Every early exit in this method calls the callback synchronously on the caller's thread
        // with Action.ERROR and a message, then returns. The callback may be null.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.init has not been executed!");
            }
            return;
        }
        if (null == activity) {
            MSDKPopupLog.e("MSDKPopup.show failed: activity is null");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is null");
            }
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            MSDKPopupLog.e("MSDKPopup.show failed: scene is empty");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: scene is empty");
            }
            return;
        }
        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            }
            return;
        }
        // A null result means no popup is configured for this scene, which is reported as an error
        // rather than silently ignored.
        final MSDKPopupConfig config = configSet.getPopupByScene(scene);
        if (null == config) {
            MSDKPopupLog.e("config is null");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR,
                        "There are no popups to show!");
            }
            return;
        }
        // show runs on a newly started plain thread, so showDialog returns before the popup is
        // handled. This single-config call passes true, while showDialogs passes false with a
        // list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                popupManager.show(activity, config, callback, true);
            }
        }).start();
    }

    /**
     * 显示指定场景类型的弹窗
     */
    public static void showDialogs(final Activity activity,
                                   final int sceneType,
                                   final IMSDKPopupWindowCallback callback) {
        // Same error contract as showDialog, except this first check logs nothing.
        if (!isInited) {
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.init has not been executed!");
            }
            return;
        }
        if (null == activity) {
            MSDKPopupLog.e("MSDKPopup.show failed: activity is null");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is null");
            }
            return;
        }

        // Invalid types fail before the config set is read, so a bad argument is reported even
        // when no config is loaded.
        final MSDKPopupConfig.SceneType type = MSDKPopupConfig.SceneType.valueOf(sceneType);
        if (type == MSDKPopupConfig.SceneType.ERROR) {
            MSDKPopupLog.e("MSDKPopup.show failed: sceneType is invalid");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR,
                        "MSDKPopup.show failed: sceneType is invalid");
            }
            return;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (null == configSet || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            }
            return;
        }
        // The whole list for the type is handed to popupManager.show in one call. Choosing which
        // entries to show is left to the manager.
        final ArrayList<MSDKPopupConfig> sceneConfigs = configSet.getPopupsBySceneType(type);
        if (null == sceneConfigs || sceneConfigs.size() <= 0) {
            MSDKPopupLog.d("there are no valid dialogs");
            if (null != callback) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR,
                        "There are no popups to show!");
            }
            return;
        }
        // The list is captured as final for the background thread. The background thread reads
        // that list object itself, so the manager sees the same instance the config set returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                popupManager.show(activity, sceneConfigs, callback, false);
            }
        }).start();
    }

}
