/*
 * Forwards each of the seven Application.ActivityLifecycleCallbacks events unchanged, with the
 * activity, to the dispatcher singleton. It keeps no state and filters no activity, so the
 * dispatcher sees every activity of the app.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered on the Application by MSDKPIXLifeCycleManager: hands each activity callback on to the
 * dispatcher.
 */
public class MSDKPIXActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * The singleton is fetched on each call rather than cached in a field.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Passes the same outState bundle, so anything the dispatcher writes into it is saved with
        // the activity.
        MSDKPIXLifeCycleDispatcher.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Called for every activity, not only the game one; any filtering is left to the
        // dispatcher.
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityDestroyed(activity);
    }
}
