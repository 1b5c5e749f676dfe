/*
 * Reuses every piece of Huawei GameKit behaviour unchanged and only reports the KOGHUAWEI bridge
 * type.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public final class KogHuaweiBridge extends HuaweiGameKitBridge {

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.KOGHUAWEI;
    }
}
