/*
 * Keeps one process-wide SharedPreferences handle: getInstance creates the shared object lazily,
 * and init must run first to open the file under the caller's name or, when that is blank, the
 * default name.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

	private static ConfigStore instance;
	private Context context;
	private SharedPreferences prefs;
	private String prefsName = "nsdkconfig";

	private ConfigStore() {
	}

	public static ConfigStore getInstance() {
		if (instance == null) {
			synchronized (ConfigStore.class) {
				if (instance == null) {
					instance = new ConfigStore();
				}
			}
		}
		return instance;
	}

	public void init(Context context, String prefsName) {
		this.context = context;
		if (DeviceUtils.isBlank(prefsName))
			prefsName = this.prefsName;
		this.prefsName = prefsName;
		// Mode 0 is MODE_PRIVATE, so only this app reads the file.
		prefs = context.getSharedPreferences(prefsName, 0);
	}
}
