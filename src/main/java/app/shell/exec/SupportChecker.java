/*
 * Static entry point that forwards a support check and its callback to the SupportManager
 * singleton.
 */
package app.shell.exec;

import android.content.Context;

public abstract class SupportChecker {
	public static boolean checkSupport(Context context, SupportCallback callback) {
		return SupportManager.getInstance().check(context, callback);
	}
}
