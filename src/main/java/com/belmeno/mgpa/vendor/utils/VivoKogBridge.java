package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Parses JSON pushed by the vendor service and maps its keys onto VendorKey updates.
 */
public final class VivoKogBridge
  extends MessageBridge
{
  public VivoKogBridge() {}
  
  public void onMessage(String paramString)
  {
    try
    {
      LogUtil.debug("vivo kog binder type: %s, receive content: %s", new Object[] { VendorBridgeType.VIVO_KOG_BINDER.getName(), paramString });
      JSONObject localJSONObject = new JSONObject(paramString);
      // If any strategy marker key is present, the whole payload goes out as STRATEGY_SUPPORT and
      // no per-key dispatch happens.
      if ((localJSONObject.has("IsSupport")) || (localJSONObject.has("SupportFunc")) || (localJSONObject.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())))
      {
        listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, paramString);
        return;
      }
      Iterator<String> localIterator = localJSONObject.keys();
      while (localIterator.hasNext())
      {
        String str = localIterator.next();
        // getString coerces non-string values. One failing key ends the loop, and the keys after
        // it are not dispatched.
        dispatchPhoneInfo(str, localJSONObject.getString(str));
      }
    }
    catch (Exception localException)
    {
      // Malformed JSON is only logged, and nothing reaches the listener.
      LogUtil.debug("vivo binder content parse json exception.");
    }
  }
  
  private void dispatchPhoneInfo(String paramString1, String paramString2)
  {
    VendorKey localVendorKey = VendorKey.getVendorKey(paramString1);
    switch (localVendorKey)
    {
    case DEVICE_TEMP:
      listener.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, paramString2);
      return;
    case FREQUENCY_LEVEL:
      // FREQUENCY_LEVEL from this service is reported as TEMPERATURE_LEVEL.
      listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, paramString2);
      return;
    case UNIQUE_ID:
      listener.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, paramString2);
      return;
    default:
      // Keys with no mapping are forwarded under their original name.
      listener.onUpdatePhoneInfo(paramString1, paramString2);
    }
  }
  
  public VendorBridgeType getBridgeType()
  {
    return VendorBridgeType.VIVO_KOG_BINDER;
  }
  
  /**
   * Checks availability synchronously, unlike the binder bridges.
   */
  public void checkVendorServer()
  {
    VendorErrCode localVendorErrCode = isAvailable();
    if (localVendorErrCode == VendorErrCode.SUCCESS)
    {
      LogUtil.debug("vivo kog binder is available.");
      listener.onConnectSuccess(this);
      // Messaging starts only after the listener has the connection, so early messages have a
      // receiver.
      startMessaging();
      VendorConnectListener localVendorConnectListener = listener;
      VendorKey localVendorKey = VendorKey.STRATEGY_SUPPORT;
      // An empty string is passed as the default when the current strategy is read.
      localVendorConnectListener.onUpdatePhoneInfo(localVendorKey, getSystemData(localVendorKey, ""));
    }
    else
    {
      LogUtil.debug("vivo kog binder is not available. err: " + localVendorErrCode.getStringCode());
    }
    // The chain advances whether or not this bridge is available.
    checkSuccessor();
  }
}
