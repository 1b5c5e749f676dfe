package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Load state of the native core (libMSDKPIXCore) and its JS side. The native bridge calls
 * onLibLoaded once the core is up: the flag is set, then high-priority listeners run, then the
 * others, each in registration order. A listener registered after that is not called.
 */
public class MSDKPIXInit {

    public interface LibLoadListener {
        void onLibLoaded();
    }

    private static final List<LibLoadListener> highPriorityListeners = new ArrayList<>();
    private static final List<LibLoadListener> listeners = new ArrayList<>();
    private static volatile boolean loadLibDone = false;

    public static synchronized void registerLibLoadListener(LibLoadListener listener) {
        listeners.add(listener);
    }

    public static synchronized void registerHighPriorityLibLoadListener(LibLoadListener listener) {
        highPriorityListeners.add(listener);
    }

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }

    /**
     * Called by the native bridge when the core library has loaded. Only the first call counts.
     */
    public static void onLibLoaded() {
        List<LibLoadListener> calls = new ArrayList<>();
        synchronized (MSDKPIXInit.class) {
            if (loadLibDone) {
                return;
            }
            loadLibDone = true;
            calls.addAll(highPriorityListeners);
            calls.addAll(listeners);
        }
        for (LibLoadListener listener : calls) {
            try {
                listener.onLibLoaded();
            } catch (Exception e) {
                MSDKLog.e("", "lib load listener failed : " + e);
            }
        }
    }
}
