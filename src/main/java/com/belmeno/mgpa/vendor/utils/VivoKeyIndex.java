package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * Index of a VendorKey in the vivo field dispatch (VivoSocketBridge): 0 for keys it does not map.
 */
public final class VivoKeyIndex {
    public static int indexOf(VendorKey key) {
        if (key == null) {
            return 0;
        }
        switch (key) {
            case DEVICE_TEMP:
                return 1;
            case FREQUENCY_LEVEL:
                return 2;
            case UNIQUE_ID:
                return 5;
            case SuperResolution:
                return 6;
            case FrameInterpolation:
                return 7;
            default:
                return 0;
        }
    }
}
