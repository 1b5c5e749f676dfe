package app.identity;

import android.content.Context;

public class AppIdentity {
    /**
     * The id the device's identity service knows this app by: its package name (null without a
     * context).
     */
    public static String getPackageIdentifier(Context context) {
        return context == null ? null : context.getPackageName();
    }
}
