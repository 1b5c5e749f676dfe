/*
 * Abstract contract for a vendor game service: version, state and value queries, info updates and
 * callback registration.
 */
package com.belmeno.mgpa.vendor.utils;

public abstract class VendorService {

    public abstract String getVersion();

    public abstract String getCurrentPackage();

    public abstract String queryValue(String key);

    public abstract void updateGameInfo(String info);

    public abstract void registerCallback(SdkCallback callback);
}
