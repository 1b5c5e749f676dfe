// Stand-in for the GCloud SDK's lifecycle observer interface: what GCloudAppLifecycle hands each
// activity lifecycle call on to.
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface GCloudAppLifecycleObserver {
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
