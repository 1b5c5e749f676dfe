package com.belmeno.mgpa.gradish;

import android.content.Context;

/**
 * Stand-in for the device's OAID module (the "device token module"), which is not part of this
 * build. It is absent unless a test's own call provides a module; then it hands the requests on.
 */
public final class OaidSdk {

    /** The device module's calls. */
    public interface Module {
        void init();

        void requestOaid(Context context, OaidCallback callback);
    }

    private static volatile Module module;

    public static void provide(Module m) {
        module = m;
    }

    public static boolean isSdkPresent() {
        return module != null;
    }

    public static void init() {
        Module m = module;
        if (m != null) {
            m.init();
        }
    }

    public static void requestOaid(Context context, OaidCallback callback) {
        Module m = module;
        if (m != null) {
            m.requestOaid(context, callback);
        }
    }
}
