package app.permission.check;

import android.content.Context;

/**
 * Tells whether a runtime permission is granted to this app (PERMISSION_GRANTED or
 * PERMISSION_DENIED).
 */
public class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
