package com.pelronix.embedded;

import android.content.Context;

public class PxUtil {
    /**
     * The app's cache directory; it exists, so one mkdir below it is enough.
     */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
