/*
 * Singleton that fans Android activity callbacks out to registered ILifeCycle listeners, then
 * forwards the same event to MSDKPIXLifeCycleManager. For each event, every non-null listener is
 * called first under the shared read lock. Next, a parameter map is stored via cacheMethod under
 * the event's JSMessageDefine name, and finally notifyLifeCycleEvent is fired with that same name,
 * so the cached parameters exist before notification. registerLifeCycle takes the write lock, so
 * registration waits for running dispatches to finish. onReceiveIntent is the one event that skips
 * the listeners and goes only to the manager.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// =======================
//
// LifeCycleDispatcher
//  安卓生命周期事件调度器，将事件分发给已注册的监听对象，并缓存、通知JS层的生命周期事件
//
// ========================
public class MSDKPIXLifeCycleDispatcher {
    private static final String TAG = "LifeCycleDispatcher";
    /**
     * Kept in registration order and accepts duplicates and nulls. Nulls are skipped at dispatch,
     * and nothing in this class removes entries.
     */
    private ArrayList<ILifeCycle> lifeCycles = new ArrayList<ILifeCycle>();
    /**
     * The locks are static while the list belongs to the instance. getInstance only ever creates
     * one instance, so the locks effectively guard that single list.
     */
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static Lock mReadLock=mLock.readLock();
    private static Lock mWriteLock=mLock.writeLock();

    private MSDKPIXLifeCycleDispatcher() {

    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile MSDKPIXLifeCycleDispatcher instance;

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        if (instance == null) {
            synchronized (MSDKPIXLifeCycleDispatcher.class) {
                if (instance == null) {
                    instance = new MSDKPIXLifeCycleDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * The caller's saved-state bundle is merged with the launching intent's extras. For example,
     * saved {a:1} plus extras {b:2} becomes {a:1, b:2}, and extras overwrite any shared key. When
     * bundle is null, the extras bundle itself is used. A null activity throws at getIntent.
     */
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundleExtras = intent.getExtras();
            if (bundleExtras != null) {
                if (bundle != null) {
                    // putAll mutates the bundle the caller passed in, so the caller sees the
                    // merged keys too.
                    bundle.putAll(bundleExtras);
                } else {
                    bundle = bundleExtras;
                }
            }
        }

        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null){
                continue;
            }
            target.onCreate(bundle);
        }
        mReadLock.unlock();

        // 加入 JSM 的数据
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        // The JS side receives the merged bundle, not the original saved state.
        params.put("bundle", bundle);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityCreated, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityCreated);
    }

    public void onActivityDestroyed(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onDestroy();
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityDestroyed, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityDestroyed);
    }

    public void onActivityPaused(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onPause();
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityPaused, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityPaused);
    }

    /**
     * No activity is involved here. The two codes are autoboxed to Integer in the map, and the
     * result intent is stored under "intent", which may be null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onActivityResult(requestCode, resultCode, data);
        }
        mReadLock.unlock();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("requestCode", requestCode);
        params.put("resultCode", resultCode);
        params.put("intent", data);

        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityResult, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityResult);
    }

    public void onActivityResumed(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onResume();
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityResumed, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityResumed);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onSaveInstanceState(outState);
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        params.put("bundle", outState);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivitySaveInstanceState, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivitySaveInstanceState);
    }

    public void onActivityStarted(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onStart();
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityStarted, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityStarted);
    }

    public void onActivityStopped(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onStop();
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityStopped, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityStopped);
    }

    /**
     * Unlike onActivityCreated, listeners receive only the intent's extras, or null when the
     * intent or its extras are absent. The JS map carries the intent itself.
     */
    public void onCreate(Intent intent) {
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        } else {
            Log.e(TAG, "exec on create Intent is null");
        }
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onCreate(bundle);
        }
        mReadLock.unlock();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onCreate, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onCreate);
    }

    public void onNewIntent(Intent intent) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onNewIntent(intent);
        }
        mReadLock.unlock();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onNewIntent, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onNewIntent);
    }

    /**
     * Listeners are not called for this event. Only the manager cache and notification see it.
     */
    public void onReceiveIntent(Intent intent) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onReceiveIntent, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onReceiveIntent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mReadLock.lock();
        for (ILifeCycle target : lifeCycles) {
            if(target == null)continue;
            target.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        mReadLock.unlock();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("requestCode", requestCode);
        // Listeners got the raw arrays, while the JS map gets lists. For example, grantResults {0,
        // -1} becomes an ArrayList<Integer> of [0, -1]. A null permissions or grantResults array
        // throws here, after the listeners have already run.
        ArrayList<String> permissionList = new ArrayList<String>(Arrays.asList(permissions));
        ArrayList<Integer> grantResultList = new ArrayList<Integer>(grantResults.length);
        for (int nativeInt : grantResults) {
            grantResultList.add(nativeInt);
        }
        params.put("permissions", permissionList);
        params.put("grantResults", grantResultList);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult, params);

        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult);
    }

    /**
     *   注册生命周期监听对象
     * @param target 生命周期监听对象
     */
    public void registerLifeCycle(ILifeCycle target) {
        mWriteLock.lock();
        lifeCycles.add(target);
        mWriteLock.unlock();
    }

}
