package com.belmeno.mgpa.vendorsdk.v1_0;

import android.content.Context;

/**
 * Client of the v1 vendor service: the v2 client over VendorServiceManager(1), with the v1
 * callback type.
 */
public class TGPAManager extends com.belmeno.mgpa.vendorsdk.v2_0.TGPAManager {

    public TGPAManager() {
        super(1);
    }

    public void bind(Context context, ServerBindCallback callback) {
        bindService(context, callback == null ? null : callback::bindCallBack);
    }

    public void registerGameCallback(com.tencent.tgpa.v1_0.ICallBack callback) {
        registerCallback(callback);
    }
}
