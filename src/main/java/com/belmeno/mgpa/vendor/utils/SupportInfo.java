package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

public final class SupportInfo {
    public ArrayList<VendorStrategy> supportFuncs = null;
    public ArrayList<Integer> supportScenes = null;

    /**
     * IsSupport is always 1 and a null list prints as nothing. Example: "IsSupport: 1,
     * SupportFunc: , SupportScene: [1, 2]". The result is not JSON.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IsSupport");
        sb.append(": ");
        sb.append("1");
        String str = ", ";
        sb.append(str);
        sb.append("SupportFunc");
        String str2 = "";
        sb.append(": ");
        ArrayList<VendorStrategy> arrayList = this.supportFuncs;
        sb.append(arrayList == null ? str2 : arrayList.toString());
        sb.append(str);
        sb.append("SupportScene");
        sb.append(": ");
        ArrayList<Integer> arrayList2 = this.supportScenes;
        sb.append(arrayList2 != null ? arrayList2.toString() : str2);
        return sb.toString();
    }
}
