// Stand-in for a relocated permission helper (checker.PermissionChecker, a support-library
// PermissionChecker moved by the build): asks the context whether a permission is granted.
package checker;

import android.content.Context;

public class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
