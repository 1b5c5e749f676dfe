package com.syrotro.gcloud.msdk.api;

/**
 * Result of an MSDK call: retCode from MSDK, thirdCode from the third-party channel (-1 when none).
 * MSDKPlatform starts with (101, -1) until the native core reports init.
 */
public class MSDKRet {
    public int retCode;
    public int thirdCode;

    public MSDKRet(int retCode, int thirdCode) {
        this.retCode = retCode;
        this.thirdCode = thirdCode;
    }

    @Override
    public String toString() {
        return "MSDKRet{retCode=" + retCode + ", thirdCode=" + thirdCode + "}";
    }
}
