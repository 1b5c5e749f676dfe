/*
 * Looks for emulator signs in four places: ro.kernel.qemu, ro.hardware against a list of hardware
 * names, ro.product.model, and the build fingerprint. Each sign found adds a "name=value;" entry
 * to one string. The callback is optional and gets that string before check returns.
 */
package app.shell.exec;

import android.content.Context;
import android.os.Build;

/**
 * Emulator check behind SupportChecker: reads system properties through
 * ShellExecutor.getSystemProperty and the build fields. check returns true when any emulator sign
 * is found; the callback gets the signs found, "" when none.
 */
public class SupportManager {
    private static final SupportManager instance = new SupportManager();

    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm"};

    public static SupportManager getInstance() {
        return instance;
    }

    public boolean check(Context context, SupportCallback callback) {
        ShellExecutor shell = ShellExecutor.shared();
        StringBuilder info = new StringBuilder();
        if ("1".equals(shell.getSystemProperty("ro.kernel.qemu"))) {
            info.append("ro.kernel.qemu=1;");
        }
        String hardware = shell.getSystemProperty("ro.hardware");
        // Stops at the first matching name, so the hardware entry is appended at most once.
        for (String h : EMULATOR_HARDWARE) {
            // Matching ignores case and looks for a substring, so "Ranchu64" matches "ranchu".
            if (hardware != null && hardware.toLowerCase().contains(h)) {
                info.append("ro.hardware=").append(hardware).append(';');
                break;
            }
        }
        String model = shell.getSystemProperty("ro.product.model");
        if (model != null && (model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for"))) {
            info.append("ro.product.model=").append(model).append(';');
        }
        if (Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown"))) {
            info.append("fingerprint=").append(Build.FINGERPRINT).append(';');
        }
        if (callback != null) {
            callback.onResult(info.toString());
        }
        // True for any sign found. For example, a fingerprint starting with "generic" on its own
        // is enough.
        return info.length() > 0;
    }
}
