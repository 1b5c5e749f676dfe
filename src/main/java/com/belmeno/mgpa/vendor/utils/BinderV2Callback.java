/*
 * Handles system events from the version 2.0 binder service and reports them to the listener of
 * the owning BinderV2Bridge. The event type is first turned into a small code, and the code then
 * chooses what to report. Exceptions, including ones thrown by the listener, are caught and only
 * logged.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;

public final class BinderV2Callback
  extends ICallBack.Stub
{
  public final BinderV2Bridge bridge;
  
  public BinderV2Callback(BinderV2Bridge bridge)
  {
    this.bridge = bridge;
  }
  
  public void systemCallBack(String type, String value)
  {
    try
    {
      LogUtil.debug("binder protocol v2: callback type: %s, value: %s ", type, String.valueOf(value));
      int i = -1;
      // No match leaves i at -1, which leads to the generic forward.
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
      // For example, "thermal" with value "2" gives i = 0 and reports TEMPERATURE_LEVEL "2".
      // "low_battery" reports FREQUENCY_SIGNAL "1" regardless of its value, and "input" and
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
            LogUtil.debug("display=" + value);
            return;
          }
          LogUtil.debug("input=" + value);
          return;
        }
        bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
        return;
      }
      bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
    }
    catch (Exception localException)
    {
      // A null type throws at the switch and is only logged here.
      LogUtil.debug("binder protocol v2 callback exception.");
    }
  }
}
