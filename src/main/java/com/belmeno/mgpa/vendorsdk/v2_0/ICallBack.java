package com.belmeno.mgpa.vendorsdk.v2_0;

import com.belmeno.mgpa.vendor.utils.ICallBack2;

/**
 * The system-event callback of the v2 vendor service protocol: the same interface and token as
 * ICallBack2.
 */
public interface ICallBack extends ICallBack2 {

    public static abstract class Stub extends ICallBack2.CallBackStub implements ICallBack {
    }
}
