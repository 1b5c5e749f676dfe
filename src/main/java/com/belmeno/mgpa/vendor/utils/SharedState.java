/*
 * Keeps the process-wide unique id and support info in one lazily created singleton, built under
 * double-checked locking on a volatile field.
 */
package com.belmeno.mgpa.vendor.utils;

public final class SharedState {
    public static volatile SharedState instance;
    public String uniqueId = null;
    public SupportInfo supportInfo = null;

    public static SharedState getInstance() {
        if (instance == null) {
            synchronized (SharedState.class) {
                if (instance == null) {
                    instance = new SharedState();
                }
            }
        }
        return instance;
    }
}
