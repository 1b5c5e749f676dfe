// Stand-in for a relocated permission helper (requester.PermissionRequest): hands the request to
// the activity's own runtime-permission request.
package requester;

import android.app.Activity;

public class PermissionRequest {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
