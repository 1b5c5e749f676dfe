/*
 * Receives events pushed by the version 1 binder service and turns them into listener updates on
 * the owning bridge. Known event names map to VendorKey values; any other name is forwarded as a
 * raw string key, and the input and display events are only logged.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.tencent.tgpa.v1_0.ICallBack;

/**
 * Callback of the v1 standard binder service, so it answers under the v1 token.
 */
public final class StandardBinderCallBack extends ICallBack.Stub {
    public final StandardBinderBridge bridge;

    public StandardBinderCallBack(StandardBinderBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void systemCallBack(String key, String value) {
        VendorBridgeBase bridge = this.bridge;
        try {
            LogUtil.debug("standard binder v1: callback type: %s, value: %s ", key, String.valueOf(value));
            // A null key makes the string switch throw; the catch below turns that into a log
            // line.
            switch (key) {
                case "thermal":
                    bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The event's value is ignored here; the listener always receives "1" as a
                    // frequency signal.
                    bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "input":
                    LogUtil.debug("input: %s", value);
                    break;
                case "display":
                    LogUtil.debug("display: %s", value);
                    break;
                case "bss_list":
                    bridge.listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                case "sta_status":
                    bridge.listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                default:
                    // Unrecognised event names reach the listener unchanged through the string-key
                    // overload.
                    bridge.listener.onUpdatePhoneInfo(key, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v1 callback exception.");
        }
    }
}
