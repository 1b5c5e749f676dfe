// Stand-in for a relocated helper (context.BaseContextHelper) that the game activity hands itself
// to once its base context is attached; it keeps the last activity and does nothing more.
package context;

import android.app.Activity;

public class BaseContextHelper {
    private static Activity activity;

    public static void attach(Activity a) {
        activity = a;
    }
}
