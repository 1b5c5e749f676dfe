package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * One link of the vendor bridge chain: checks its vendor service, reports to the listener and
 * hands the check on to its successor.
 */
public interface IVendorBridge {

    void checkVendorServer();

    VendorErrCode isAvailable();

    VendorBridgeType getBridgeType();

    void updateGameInfo(HashMap<Integer, String> gameInfo);

    void updateGameInfoToSSP(HashMap<Integer, String> gameInfo);

    void updateGameInfo(String gameInfo);

    void updateGameInfo(int key, String value);

    void updateGameInfoToSSP(int key, String value);

    String getSystemData(VendorKey key, String defaultValue);

    String getSSPHardwareData();

    boolean isSSPAvailable();

    void setSuccessor(IVendorBridge vendorBridge);

    IVendorBridge getSuccessor();

    void checkSuccessor();

    /**
     * Log sink of the host SDK (set through VendorBridgeManager.setProxyUtils).
     */
    interface LogTool {
        void debug(String msg);

        void error(String msg);

        boolean isDebugMode();

        void print(String msg);
    }

    /**
     * Device facts of the host SDK (set through VendorBridgeManager.setProxyUtils).
     */
    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
