/*
 * Describes which strategies and scenes are supported and renders them as a readable key-value
 * line.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

public final class SupportInfo {
    public ArrayList<VendorStrategy> supportFuncs = null;
    public ArrayList<Integer> supportScenes = null;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IsSupport");
        sb.append(": ");
        sb.append("1");
        sb.append(", ");
        sb.append("SupportFunc");
        sb.append(": ");
        sb.append(supportFuncs == null ? "" : supportFuncs.toString());
        sb.append(", ");
        sb.append("SupportScene");
        sb.append(": ");
        sb.append(supportScenes != null ? supportScenes.toString() : "");
        return sb.toString();
    }
}
