package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gcore.gcloud.plugin.GCloudAppLifecycleObserver;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

/**
 * Registered by name with GCloudAppLifecycle by the game activity: starts the MSDK platform with
 * the activity and hands the events that no Application callback carries on to MSDKPlatform.
 * Start/resume/pause/stop reach the dispatcher through MSDKPIXActivityLifeCycleCallback.
 */
public class PluginMSDKLifecycle implements GCloudAppLifecycleObserver {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.initialize(activity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        MSDKPlatform.releaseActivity();
    }

    @Override
    public void onNewIntent(Intent intent) {
        MSDKPlatform.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
