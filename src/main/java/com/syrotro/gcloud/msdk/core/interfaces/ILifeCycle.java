/*
 * Mirrors the activity callbacks, plus result, new-intent and permission events, as one listener
 * type; LifeCycleNative implements every method as a no-op.
 */
package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle listener registered with MSDKPIXLifeCycleDispatcher.
 */
public interface ILifeCycle {
    void onCreate(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    /**
     * Gets the result codes and data unchanged, as PluginMSDKLifecycle hands them on.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
