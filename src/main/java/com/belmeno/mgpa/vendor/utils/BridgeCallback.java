/*
 * Receives event callbacks from the vendor service over binder and relays them to the listener of
 * the StandardBinderV2Bridge it was built with. Each event arrives as a type string and a value.
 * The type picks a dispatch index, and the index decides which key the value is reported under, or
 * whether it is only logged. Any exception while dispatching is caught and logged, so a failure
 * never propagates back across the binder call.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;

public final class BridgeCallback extends ICallBack.Stub {
    /**
     * Read on every callback to reach its listener.
     */
    public final StandardBinderV2Bridge bridge;

    public BridgeCallback(StandardBinderV2Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     * A null type makes the switch throw NullPointerException, which lands in the catch below and
     * is only logged.
     */
    @Override // com.belmeno.mgpa.vendorsdk.v2_0.ICallBack
    public final void systemCallBack(String type, String value) {
        int i;
        try {
            LogUtil.debug("standard binder v2: callback type: %s, value: %s ", type, String.valueOf(value));
            // Map the callback type to a dispatch index.
            switch (type) {
                case "thermal":
                    i = 0;
                    break;
                case "sta_status":
                    i = 5;
                    break;
                case "input":
                    i = 2;
                    break;
                case "low_battery":
                    i = 1;
                    break;
                case "bss_list":
                    i = 4;
                    break;
                case "display":
                    i = 3;
                    break;
                default:
                    i = -1;
                    break;
            }
            // The indexes map as follows. 0 reports TEMPERATURE_LEVEL. 1 reports FREQUENCY_SIGNAL
            // with a fixed "1" and drops the value. 2 and 3 are only logged. 4 reports
            // AVAILABLE_BSS_LIST and 5 reports STA_STATUS. -1 forwards the value under the raw
            // type string. For example, "thermal" with "3" becomes TEMPERATURE_LEVEL "3".
            if (i != 0) {
                if (i == 1) {
                    this.bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                } else if (i == 2) {
                    LogUtil.debug("input=" + value);
                } else if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            this.bridge.listener.onUpdatePhoneInfo(type, value);
                        } else {
                            this.bridge.listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                        }
                    } else {
                        this.bridge.listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    }
                } else {
                    LogUtil.debug("display=" + value);
                }
            } else {
                this.bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
            }
        } catch (Exception unused) {
            LogUtil.debug("standard binder v2 callback exception.");
        }
    }
}
