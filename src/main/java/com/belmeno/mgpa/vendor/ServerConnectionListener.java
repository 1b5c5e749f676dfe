package com.belmeno.mgpa.vendor;

/**
 * The app's view of the vendor bridge check (VendorBridgeManager.checkAvailableVendorBridge).
 */
public interface ServerConnectionListener {

    void onConnectFail();

    void onConnectFinished();

    void onConnectionBroken();

    void onConnectSuccess(VendorBridgeType type);

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
