// Stand-in for the GCloud SDK's app lifecycle hub: creates the observers it is given by class
// name (those that exist here and implement GCloudAppLifecycleObserver, once each; others are
// logged and skipped) and hands every lifecycle call on to each of them.
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<GCloudAppLifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserverByName(String className) {
        for (GCloudAppLifecycleObserver o : observers) {
            if (o.getClass().getName().equals(className)) {
                return;
            }
        }
        try {
            Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            if (o instanceof GCloudAppLifecycleObserver) {
                observers.add((GCloudAppLifecycleObserver) o);
                Log.i(TAG, "observer added: " + className);
            } else {
                Log.w(TAG, "not an observer, skipped: " + className);
            }
        } catch (Throwable e) {
            Log.w(TAG, "observer not found, skipped: " + className + " (" + e + ")");
        }
    }

    private void each(Consumer<GCloudAppLifecycleObserver> call) {
        for (GCloudAppLifecycleObserver o : observers) {
            call.accept(o);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) { each(o -> o.onCreate(activity, savedInstanceState)); }
    public void onStart() { each(GCloudAppLifecycleObserver::onStart); }
    public void onRestart() { each(GCloudAppLifecycleObserver::onRestart); }
    public void onResume() { each(GCloudAppLifecycleObserver::onResume); }
    public void onPause() { each(GCloudAppLifecycleObserver::onPause); }
    public void onStop() { each(GCloudAppLifecycleObserver::onStop); }
    public void onDestroy() { each(GCloudAppLifecycleObserver::onDestroy); }
    public void onNewIntent(Intent intent) { each(o -> o.onNewIntent(intent)); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { each(o -> o.onActivityResult(requestCode, resultCode, data)); }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { each(o -> o.onRequestPermissionsResult(requestCode, permissions, grantResults)); }
}
