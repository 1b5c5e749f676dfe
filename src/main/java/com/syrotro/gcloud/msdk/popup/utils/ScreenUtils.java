package com.syrotro.gcloud.msdk.popup.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * The full-screen state can be read (and mirrored) when the activity has a window.
     */
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return activity != null && activity.getWindow() != null;
    }

    public static boolean isFullScreen(Activity activity) {
        if (!isSystemFullScreenSupport(activity)) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
