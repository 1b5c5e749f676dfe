/*
 * Receives connection and device data events from vendor bridges. The bridges shown use the
 * VendorKey overload when a key is known and the string overload for vendor-specific keys that
 * have no VendorKey.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorKey;

public interface VendorConnectListener {

    /**
     * 判定连接正常后调用(适配层调用)
     */
    void onConnectSuccess(IVendorBridge bridge);

    /**
     * 判定连接异常后调用
     */
    void onConnectFail(IVendorBridge bridge);

    /**
     * 连接断开时调用
     */
    void onConnectionBroken(IVendorBridge bridge);

    /**
     * 以厂商私有的key更新手机设备数据
     */
    void onUpdatePhoneInfo(String desKey, String value);

    /**
     * 以VendorKey更新手机设备数据
     */
    void onUpdatePhoneInfo(VendorKey key, String value);

    /**
     * 连接完成后调用
     */
    void onConnectFinished();
}
