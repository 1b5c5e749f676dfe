/*
 * Holds the activity it was made for but adds no behaviour, so every call takes Instrumentation's
 * defaults.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;

/**
 * Instrumentation set on the activity by MSDKPIXLifeCycleManager.replaceInstrumentation.
 */
public class MSDKInstrumentation extends Instrumentation {
    private final Activity activity;

    public MSDKInstrumentation(Activity activity) {
        this.activity = activity;
    }
}
