/*
 * Tracks foreground and background by counting activities that have started and not yet stopped,
 * using the callbacks that register installs on the application. The count and the background
 * timestamp change together under the class lock. getBackgroundDuration reads the two volatile
 * fields without the lock.
 */
package com.belmeno.mgpa.gradish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Tracks whether the app is in the foreground (an activity started and not yet stopped) and for
 * how long it has been in the background.
 */
public final class AppStateMonitor {
    /**
     * Starts true, so the app counts as foreground before any activity callback has arrived.
     */
    public static volatile boolean foreground = true;
    private static volatile long backgroundSince = 0L;
    private static int started = 0;
    private static Application registered;

    /**
     * Resets only the two volatile fields and ignores the context; it does not touch the count or
     * the registration.
     */
    public static void init(Context context) {
        foreground = true;
        backgroundSince = 0L;
    }

    public static synchronized void register(Context context) {
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        // A repeated call with the same application adds no second set of callbacks.
        if (registered == app) {
            return;
        }
        registered = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) {
                synchronized (AppStateMonitor.class) {
                    started++;
                    foreground = true;
                }
                // Called outside the lock, on every activity start, not only when the app returns
                // from the background.
                RouterHelper.notifyForeground();
            }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) {
                synchronized (AppStateMonitor.class) {
                    // Clamped at zero, so a stop without a matching counted start cannot make the
                    // count negative.
                    started = Math.max(0, started - 1);
                    if (started == 0) {
                        foreground = false;
                        backgroundSince = SystemClock.elapsedRealtime();
                    }
                }
            }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * Milliseconds in the background; 0 while in the foreground.
     */
    public static long getBackgroundDuration() {
        // For example, if the last stop came at 10000 ms of elapsed time and the clock now reads
        // 25000, the result is 15000.
        return foreground ? 0L : SystemClock.elapsedRealtime() - backgroundSince;
    }
}
