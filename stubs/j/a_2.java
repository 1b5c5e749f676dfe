// Stand-in for an obfuscated outside helper (j.a_2): a permission check, as the context's own
// checkPermission for this process answers it.
package j;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
