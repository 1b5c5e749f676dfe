package com.belmeno.mgpa.vendorsdk.v1_0;

/**
 * Called once the v1 vendor service is bound.
 */
public interface ServerBindCallback {
    void bindCallBack();
}
