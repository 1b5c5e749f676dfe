package com.syrotro.gcloud.msdk.popup.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * A window shown while not focusable does not make the system bars reappear; focus is given back
 * once it is shown.
 */
public class MSDKWindowUtils {

    public static void focusNotAle(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void clearFocusNotAle(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
