/*
 * Connects Android activity lifecycle events to a JavaScript layer and holds parameters for
 * lifecycle methods until that layer can use them. Each instance registers a native lifecycle
 * handler with the shared dispatcher, and the exec methods forward activity callbacks and intents
 * to it. A static map guarded by a read-write lock keeps lifecycle method keys with their
 * parameters, and initialize must create it before the static methods or the load listener use it.
 * After the native library loads, notifyLifeCycleEvent sends events at once, and the load listener
 * replays every key cached before that.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MSDKPIXLifeCycleManager {
    private static final String KEY_METHODID = "methodID";
    private static final String KEY_MESSAGE = "message";
    private static final String LIFECYCLE_TAG = "LifeCycle";

    /**
     * One lock guards mCachingMethods everywhere: readers iterate under the read lock, while
     * cacheMethod, removeParams and initialize change the map under the write lock.
     */
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static Lock mReadLock = mLock.readLock();
    private static Lock mWriteLock = mLock.writeLock();

    /**
     * Static, so initialize registers the activity callback with the application only once per
     * process, however many managers or activities call it.
     */
    public static MSDKPIXActivityLifeCycleCallback mMSDKPIXActivityLifeCycleCallback;

    private ILifeCycle iLifeCycle;
    /**
     * Insertion order is kept, so replayed notifications and parameter lookups follow the order in
     * which methods were first cached; putting an existing key again replaces its map without
     * moving it.
     */
    private static LinkedHashMap<JSMessageDefine.LifeCycleMethod, Map> mCachingMethods;

    public MSDKPIXLifeCycleManager() {
        iLifeCycle = new LifeCycleNative();
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(iLifeCycle);
    }

    static{
        MSDKPIXInit.registerLibLoadListener(new MSDKPIXInit.LibLoadListener(){
            @Override
            public void onLibLoaded(){
                // Notifications are collected into a local list under the read lock and sent only
                // after unlocking, so sendMsgToJs never runs while the lock is held.
                ArrayList<HashMap> notifications = new ArrayList<HashMap>();
                mReadLock.lock();
                Iterator<JSMessageDefine.LifeCycleMethod> itr = mCachingMethods.keySet().iterator();
                while(itr.hasNext()){
                    JSMessageDefine.LifeCycleMethod key = itr.next();
                    HashMap notification = new HashMap();
                    notification.put(KEY_METHODID, String.valueOf(key.getValue()));
                    notification.put(KEY_MESSAGE, "java lifecycle notification");

                    notifications.add(notification);
                }
                mReadLock.unlock();

                Iterator<HashMap> notificationItr = notifications.iterator();
                while(notificationItr.hasNext()){
                    HashMap notification = notificationItr.next();
                    MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", notification);
                }
            }
        });
    }

    //region private
    private void didReceiveIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onReceiveIntent(intent);
    }

    /**
     * Walks from the instance's class up through its superclasses looking for a field declared as
     * mInstrumentation; each getDeclaredField failure moves the search one level up, and null
     * comes back once Object is reached.
     */
    private Field getDeclaredField(Object instance) {
        Class currentCls = instance.getClass();
        while (currentCls != Object.class) {
            try {
                return currentCls.getDeclaredField("mInstrumentation");
            } catch (Exception e) {
                currentCls = currentCls.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Puts one new MSDKInstrumentation into the activity's mInstrumentation field and into the
     * current ActivityThread's field, reached through its static currentActivityThread method. The
     * activity is changed first, so a reflection failure in the second step only logs the error.
     */
    private void replaceInstrumentation(Activity activity) {
        MSDKInstrumentation instrumentation = new MSDKInstrumentation(activity);
        this.setFieldValue(activity, instrumentation);

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Field mInstrumentation = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentation.setAccessible(true);
            mInstrumentation.set(activityThread, instrumentation);
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, "Lifecycle replaceInstrumentation" + e.getMessage());
        }
    }

    private void setFieldValue(Object instance, Object fieldObject) {
        try {
            Field f = getDeclaredField(instance);
            if (f != null) {
                f.setAccessible(true);
                f.set(instance, fieldObject);
            } else {
                Log.e(LIFECYCLE_TAG, "unknown error occur while getDeclaredField");
            }
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, e.getMessage());
        }

    }

    //endregion

    //region public
    public static void cacheMethod(JSMessageDefine.LifeCycleMethod key, Map params){
        mWriteLock.lock();
        mCachingMethods.put(key, params);
        mWriteLock.unlock();
    }

    /**
     * Removes every cached entry whose key's numeric value equals methodID, through the iterator
     * so the map is not changed mid-iteration; an unmatched id changes nothing.
     */
    public static void removeParams(long methodID) {
        mWriteLock.lock();

        Iterator<Map.Entry<JSMessageDefine.LifeCycleMethod, Map>> it = mCachingMethods.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<JSMessageDefine.LifeCycleMethod, Map> entry = it.next();
            if(entry.getKey().getValue() == methodID){
                it.remove();
            }
        }
        mWriteLock.unlock();
    }

    public void initialize(Activity activity) {
        if(mMSDKPIXActivityLifeCycleCallback == null) {
            mMSDKPIXActivityLifeCycleCallback = new MSDKPIXActivityLifeCycleCallback();
            activity.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
        }

        // The map is created only once; later calls keep any entries already cached.
        mWriteLock.lock();
        if(mCachingMethods == null) {
            mCachingMethods = new LinkedHashMap<>();
        }
        mWriteLock.unlock();
    }

    /**
     * Scans keys in insertion order and returns the value under key from the first entry whose
     * numeric value equals methodID and whose map holds a non-null value for key. Returns null if
     * none qualifies, releasing the read lock on both paths.
     */
    public static Object getParameterObject(String key, long methodID){
        mReadLock.lock();
        Iterator<JSMessageDefine.LifeCycleMethod> itr = mCachingMethods.keySet().iterator();
        while(itr.hasNext()){
            JSMessageDefine.LifeCycleMethod methodKey = itr.next();
            if(methodKey.getValue() == methodID){
                Map notification = mCachingMethods.get(methodKey);
                if(notification.get(key) != null) {
                    Object param = notification.get(key);
                    mReadLock.unlock();
                    return param;
                }
            }
        }
        mReadLock.unlock();
        return null;
    }

    public static long getParameterLong(String key, long methodID){
        return (int)getParameterObject(key, methodID);
    }

    /**
     * The dispatcher gets onCreate before the intent is passed on as received; execOnNewIntent
     * keeps the same order.
     */
    public void execOnCreate(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onCreate(intent);
        this.didReceiveIntent(intent);
    }

    public void execOnNewIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onNewIntent(intent);
        this.didReceiveIntent(intent);
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod key) {
        // Before the native library has loaded nothing is sent here; keys stored with cacheMethod
        // reach the JS side from the load listener instead.
        if(MSDKPIXInit.isLoadLibDone()){
            HashMap notification = new HashMap();
            notification.put(KEY_METHODID, String.valueOf(key.getValue()));
            notification.put(KEY_MESSAGE, "java lifecycle notification");
            MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", notification);
        }
    }
    //endregion
}
