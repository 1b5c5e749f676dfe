package com.belmeno.mgpa.vendor.utils;

/**
 * The COSA callback binder of one CosaService: events go to that service's registered callback.
 */
public final class CallbackAdapter extends CosaSdkCallbackStub {
    public final CosaService outer;

    public CallbackAdapter(CosaService outer) {
        this.outer = outer;
    }
}
