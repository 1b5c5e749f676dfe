package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;

/**
 * Receives system events from the vendor service and forwards them to the bridge's listener.
 */
public final class BridgeCallback extends ICallBack.Stub {
    public final StandardBinderV2Bridge bridge;

    public BridgeCallback(StandardBinderV2Bridge standardBinderV2Bridge) {
        this.bridge = standardBinderV2Bridge;
    }

    @Override // com.belmeno.mgpa.vendorsdk.v2_0.ICallBack
    public final void systemCallBack(String str, String str2) {
        int c;
        try {
            // A null type makes the string switch throw, and the catch below turns that into a log
            // line.
            LogUtil.debug("standard binder v2: callback type: %s, value: %s ", str, String.valueOf(str2));
            // Map the callback type to a dispatch index.
            switch (str) {
                case "thermal":
                    c = 0;
                    break;
                case "sta_status":
                    c = 5;
                    break;
                case "input":
                    c = 2;
                    break;
                case "low_battery":
                    c = 1;
                    break;
                case "bss_list":
                    c = 4;
                    break;
                case "display":
                    c = 3;
                    break;
                default:
                    c = -1;
                    break;
            }
            // Low battery sends a fixed "1" and ignores the value. Input and display are only
            // logged. Unknown types are forwarded with the raw type as the key.
            if (c != 0) {
                if (c == 1) {
                    this.bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                } else if (c == 2) {
                    LogUtil.debug("input=" + str2);
                } else if (c != 3) {
                    if (c != 4) {
                        if (c != 5) {
                            this.bridge.listener.onUpdatePhoneInfo(str, str2);
                        } else {
                            this.bridge.listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, str2);
                        }
                    } else {
                        this.bridge.listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, str2);
                    }
                } else {
                    LogUtil.debug("display=" + str2);
                }
            } else {
                this.bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, str2);
            }
        } catch (Exception unused) {
            LogUtil.debug("standard binder v2 callback exception.");
        }
    }
}
