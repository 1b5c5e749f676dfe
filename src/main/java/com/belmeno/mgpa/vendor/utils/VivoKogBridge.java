/*
 * A message bridge that checks availability synchronously and then routes JSON messages from the
 * service to the listener. A message that names any of the support fields is forwarded whole as
 * the strategy support value. Any other message is split into its keys, and each key is mapped to
 * a VendorKey and reported on its own.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class VivoKogBridge
  extends MessageBridge
{
  public VivoKogBridge() {}
  
  public void onMessage(String content)
  {
    try
    {
      LogUtil.debug("vivo kog binder type: %s, receive content: %s", VendorBridgeType.VIVO_KOG_BINDER.getName(), content);
      JSONObject json = new JSONObject(content);
      // For example, {"IsSupport":1,"x":2} is sent whole, and its "x" key is not dispatched.
      if ((json.has("IsSupport")) || (json.has("SupportFunc")) || (json.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())))
      {
        listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
        return;
      }
      Iterator<String> keys = json.keys();
      while (keys.hasNext())
      {
        String name = keys.next();
        dispatchPhoneInfo(name, json.getString(name));
      }
    }
    catch (Exception localException)
    {
      LogUtil.debug("vivo binder content parse json exception.");
    }
  }
  
  private void dispatchPhoneInfo(String name, String value)
  {
    // FREQUENCY_LEVEL is reported as TEMPERATURE_LEVEL, and an unmapped key keeps its raw name. If
    // getVendorKey returns null, the switch throws and onMessage's catch skips the remaining keys.
    VendorKey vendorKey = VendorKey.getVendorKey(name);
    switch (vendorKey)
    {
    case DEVICE_TEMP:
      listener.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, value);
      return;
    case FREQUENCY_LEVEL:
      listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
      return;
    case UNIQUE_ID:
      listener.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, value);
      return;
    default:
      listener.onUpdatePhoneInfo(name, value);
    }
  }
  
  public VendorBridgeType getBridgeType()
  {
    return VendorBridgeType.VIVO_KOG_BINDER;
  }
  
  public void checkVendorServer()
  {
    VendorErrCode errCode = isAvailable();
    if (errCode == VendorErrCode.SUCCESS)
    {
      LogUtil.debug("vivo kog binder is available.");
      listener.onConnectSuccess(this);
      startMessaging();
      listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));
    }
    else
    {
      LogUtil.debug("vivo kog binder is not available. err: " + errCode.getStringCode());
    }
    // Runs on both outcomes, so the chain advances whether or not this bridge is available.
    checkSuccessor();
  }
}
