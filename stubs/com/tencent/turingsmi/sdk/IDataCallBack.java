package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the touch-behaviour SDK's data callback interface (the SDK is not part of this
 * build); TuringShield hands a proxy of it to the SDK.
 */
public interface IDataCallBack {
    boolean onDataCallBack(boolean collected);

    void onUploadResult(Object result);
}
