/*
 * Supplies device identifier strings; getSDCid also takes a refresh flag.
 */
package com.belmeno.mgpa.reflectinterface;

public interface ITuringDeviceInfoProvider {
    String getModel();

    String getImsi();

    String getImei();

    String getAndroidId();

    String getSDCid(boolean refresh);
}
