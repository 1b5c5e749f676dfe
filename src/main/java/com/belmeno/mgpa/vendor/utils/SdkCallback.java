/*
 * Single-method sink for event strings delivered over binder.
 */
package com.belmeno.mgpa.vendor.utils;

public interface SdkCallback {
    void onEvent(String event);
}
