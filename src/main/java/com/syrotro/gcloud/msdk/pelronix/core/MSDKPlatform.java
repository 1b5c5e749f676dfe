/*
 * Static entry point for the SDK on Android. initialize runs once under a double-checked lock: it
 * loads the native library, applies logging settings from the INI config and registers the
 * lifecycle for the given activity. Registration caches the activity, creates the lifecycle
 * manager, hooks the observer classes named in the INI config, and replays onCreate. The
 * onActivityResult, onNewIntent and onRequestPermissionsResult forwarders pass their calls to the
 * manager and do nothing while it is null. An init result is cached under the class lock, so an
 * observer registered before or after completion gets it exactly once. The empty nested classes
 * expose the API classes under this class's name.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.account.MSDKAccount;
import com.syrotro.gcloud.msdk.api.config.MSDKConfig;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.game.MSDKGame;
import com.syrotro.gcloud.msdk.api.group.MSDKGroup;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.notice.MSDKNotice;
import com.syrotro.gcloud.msdk.api.push.MSDKPush;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

/**
 * MSDK 平台
 *
 */

public class MSDKPlatform {

    /**
     * The activity registered through registerMSDKLifeCycle; getActivityCur falls back to it.
     */
    private static volatile Activity mActivityCached;
    private static volatile Activity mActivityCur;
    /**
     * Volatile so the unlocked first check in initialize sees a value published by another thread.
     */
    private static volatile boolean isInited = false;
    private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
    /**
     * Created lazily on first registration and cleared by releaseActivity; the forwarding methods
     * check it for null.
     */
    public static MSDKPIXLifeCycleManager mMSDKPIXLifeCycleManager;

    /**
     * Held only when set before completion; after completion observers are notified directly.
     */
    private static MSDKInitObserver sdkInitObserver;

    private static Object initLock = new Object();

    //sdk是否已初始化完成
    private static boolean sdkInitialized;

    //缓存sdk初始化返回码
    private static MSDKRet initCacheRet = new MSDKRet(101, -1);

    public static long param = 0;

    /**
     * Empty subclasses that add no members, so callers reach the API classes' members as
     * MSDKPlatform.Login and the like.
     */
    public static class Login extends MSDKLogin {

    }

    public static class Config extends MSDKConfig{

    }

    public static class Tools extends MSDKTools{

    }

    public static class WebView extends MSDKWebView{

    }

    public static class Push extends MSDKPush{

    }

    public static class Friend extends MSDKFriend{

    }

    public static class Group extends MSDKGroup{

    }

    public static class Game extends MSDKGame{

    }

    public static class Account extends MSDKAccount{

    }

    public static class Notice extends MSDKNotice{

    }


    /**
     * Returns true on every path. A later call with another activity does not re-register it,
     * because isInited is already set.
     */
    public static boolean initialize(Activity activity) {

        if (!isInited) {
            synchronized (initLock){
                if(!isInited){
                    NDKHelper.loadSO();
                    MSDKLog.setIsDebug(MSDKPIXINI.isDebug());
                    MSDKLog.setIsCloseLog(MSDKPIXINI.isClose());
                    MSDKLog.setIsUseXLog(MSDKPIXINI.isUseXLog());
                    int gameID = MSDKPIXINI.getGameID();
                    MSDKLog.setGameID(gameID);
                    MSDKPIXLogger.setGameID(gameID);
                    MSDKLog.d("", "get activity : " + activity);
                    registerMSDKLifeCycle(activity);
                    // Set last, so an exception in any earlier step leaves it false, and the next
                    // call tries again.
                    isInited = true;
                }
            }
        }
        return true;
    }

    public static  Activity getActivity() {
        return mActivityCached;
    }

    /**
     * Prefers the activity from setActivityCur. For example, with only A registered it returns A,
     * and after setActivityCur(B) it returns B.
     */
    public static Activity getActivityCur() {
        Activity activity = null;
        if (mActivityCur == null) {
            activity = mActivityCached;
        } else {
            activity = mActivityCur;
        }
        return  activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mMSDKPIXLifeCycleManager == null) {

            return;
        }
        mMSDKPIXLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the same class lock as setMSDKInitObserver, so an observer is either stored before
     * this runs and notified here, or set afterwards and notified at once.
     */
    private synchronized static void onMSDKInitComplete(MSDKRet rst){
        sdkInitialized = true;
        // A null result keeps the previous cached value.
        if(rst != null){
            initCacheRet = rst;
        }
        if(null != sdkInitObserver){
            sdkInitObserver.onInitCompleteNotify(initCacheRet);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (mMSDKPIXLifeCycleManager == null) {

            return;
        }
        mMSDKPIXLifeCycleManager.execOnNewIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }
        mMSDKPIXLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private synchronized static void preLifeCycleMonitor(Activity activity, String platforms[]){
        // Each name is resolved on its own, and a failure is logged without stopping the loop.
        if(platforms != null && platforms.length > 0){
            for(String platform : platforms){
                try {
                    // For example, platform "X" resolves to
                    // "com.syrotro.gcloud.msdk.XLifeCycleObserver".
                    String observerClazzName = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", platform);
                    ILifeCycle observer = MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, observerClazzName );
                    if(observer != null){

                        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(observer);
                    }else {
                        MSDKLog.e("","'" + observerClazzName +  "' hook lifecycle error, make sure there is such class !!!");
                    }
                } catch (Exception e) {
                    MSDKLog.d("","addActivityLifeMonitor for channel : " + platform + " failed : " +e.getMessage());
                }
            }
        }else{
            MSDKLog.d("","addActivityLifeMonitor with empty channels");
        }
    }

    /**
     * 注册 MSDK 生命周期
     */
    public static void registerMSDKLifeCycle(Activity activity) {

        // Registering the same activity again is a no-op, so observers are not hooked twice.
        if (activity != null && activity != mActivityCached) {
            mActivityCached = activity;

            if (null == mMSDKPIXLifeCycleManager) {
                mMSDKPIXLifeCycleManager = new MSDKPIXLifeCycleManager();
            }
            // Splits a comma list without trimming. For example, "A, B" yields "A" and " B", so
            // the second lookup uses a name with a space in it. An empty value gives one empty
            // name, not an empty array.
            String[] platforms = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS,"").split(",");

            // Observers are registered before the manager is initialized and before onCreate is
            // replayed with the activity's intent.
            preLifeCycleMonitor(activity, platforms);

            mMSDKPIXLifeCycleManager.initialize(activity);

            Intent intent = mActivityCached.getIntent();

            mMSDKPIXLifeCycleManager.execOnCreate(intent);
        }

    }

    /**
     * 注销MSDK 生命周期
     */
    public static void releaseActivity() {
        // Unregisters through the cached activity's application, so this must run before
        // mActivityCached is cleared below.
        if (MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getApplication()
                        .unregisterActivityLifecycleCallbacks(MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback);
            }
            MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        }

        if (mActivityCached != null) {
            mActivityCached = null;
        }

        if (mActivityCur != null) {
            mActivityCur = null;
        }

        // After this the forwarders are no-ops. isInited stays true, so initialize will not
        // register again; only a direct registerMSDKLifeCycle call will.
        if (mMSDKPIXLifeCycleManager != null) {
            mMSDKPIXLifeCycleManager = null;
        }
    }

    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    /**
     * 设置MSDK初始化完成监听,SDK初始化后设置，会直接回调缓存的初始化结果
     * @param observer
     */
    public static synchronized void setMSDKInitObserver(MSDKInitObserver observer){

        // Before completion, a new observer replaces any earlier one, and null clears it.
        if(sdkInitialized){
            if(null != observer){
                observer.onInitCompleteNotify(initCacheRet);
            }
        }else {
            sdkInitObserver = observer;
        }
    }

}
