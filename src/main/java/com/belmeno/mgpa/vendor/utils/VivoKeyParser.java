package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * Reads a vivo field name as a VendorKey (UNKNOWN when it is none).
 */
public final class VivoKeyParser {
    public static VendorKey parse(String name) {
        return VendorKey.getVendorKey(name);
    }
}
