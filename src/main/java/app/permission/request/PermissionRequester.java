package app.permission.request;

import android.app.Activity;

/**
 * Asks the system for runtime permissions on behalf of an activity; the answer arrives in the
 * activity's onRequestPermissionsResult with the given request code.
 */
public class PermissionRequester {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
