/*
 * A socket bridge that differs from SocketBridge only by reporting the KOGSOCKET bridge type.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public final class KogSocketBridge
  extends SocketBridge
{
  public KogSocketBridge() {}
  
  public VendorBridgeType getBridgeType()
  {
    return VendorBridgeType.KOGSOCKET;
  }
}
