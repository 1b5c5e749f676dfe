package com.belmeno.mgpa.vendorsdk.v2_0;

/**
 * Called once the v2 vendor service is bound.
 */
public interface ServerBindCallback {
    void bindCallBack();
}
