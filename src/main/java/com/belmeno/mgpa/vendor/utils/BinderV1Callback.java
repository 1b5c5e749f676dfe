/*
 * Receives system events from the version 1.0 binder service and turns them into listener updates
 * on the owning BinderV1Bridge. The type string is mapped to a small code, and the code is then
 * branched on. Any exception, including one thrown by the listener, is caught and logged.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.tencent.tgpa.v1_0.ICallBack;

public final class BinderV1Callback
  extends ICallBack.Stub
{
  public final BinderV1Bridge bridge;
  
  public BinderV1Callback(BinderV1Bridge bridge)
  {
    this.bridge = bridge;
  }
  
  public void systemCallBack(String type, String value)
  {
    try
    {
      LogUtil.debug("binder protocol v1: callback type: %s, value: %s ", type, String.valueOf(value));
      int i = -1;
      // An unknown type leaves i at -1 and falls through to the raw forward.
      switch (type)
      {
      case "display": 
        i = 3;
        break;
      case "low_battery": 
        i = 1;
        break;
      case "input": 
        i = 2;
        break;
      case "thermal": 
        i = 0;
      }
      // For example, type "thermal" with value "3" sets i to 0 and sends TEMPERATURE_LEVEL "3".
      // "low_battery" always sends FREQUENCY_SIGNAL "1" whatever its value, and "input" and
      // "display" are only logged.
      if (i != 0)
      {
        if (i != 1)
        {
          if (i != 2)
          {
            if (i != 3)
            {
              bridge.listener.onUpdatePhoneInfo(type, value);
              return;
            }
            LogUtil.debug("display: %s", value);
            return;
          }
          LogUtil.debug("input: %s", value);
          return;
        }
        bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
        return;
      }
      bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
    }
    catch (Exception localException)
    {
      // A null type fails at the switch and ends here, so it is only logged.
      LogUtil.debug("binder protocol v1 callback exception.");
    }
  }
}
