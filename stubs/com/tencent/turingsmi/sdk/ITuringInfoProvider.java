package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the touch-behaviour SDK's device info provider interface (the SDK is not part of
 * this build); TuringShield hands a proxy of it to the SDK.
 */
public interface ITuringInfoProvider {
    String getModel();

    String getImsi();

    String getImei();

    String getAndroidId();

    String getSDCid(boolean refresh);
}
