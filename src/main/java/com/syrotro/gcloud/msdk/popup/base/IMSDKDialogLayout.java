package com.syrotro.gcloud.msdk.popup.base;

import android.view.View;

/**
 * Content that MSDKDialogFragment hosts, with the fragment's lifecycle passed on.
 */
public interface IMSDKDialogLayout {
    View getLayout();

    void removeFromParent();

    void onDestroy();

    void onPause();

    void onResume();
}
