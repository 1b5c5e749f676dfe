package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;

/**
 * Routes v2 system events to the owning bridge's listener.
 */
public final class BinderV2Callback
  extends ICallBack.Stub
{
  public final BinderV2Bridge bridge;
  
  public BinderV2Callback(BinderV2Bridge paramBinderV2Bridge)
  {
    bridge = paramBinderV2Bridge;
  }
  
  public void systemCallBack(String paramString1, String paramString2)
  {
    BinderV2Bridge localBinderV2Bridge = bridge;
    
    try
    {
      LogUtil.debug("binder protocol v2: callback type: %s, value: %s ", new Object[] { paramString1, String.valueOf(paramString2) });
      int i = -1;
      // Hash selects a candidate and equals confirms it. No match leaves i at -1, which leads to
      // the generic forward.
      switch (paramString1.hashCode())
      {
      case 1671764162: 
        if (paramString1.equals("display")) {
          i = 3;
        }
        break;
      case 552887330: 
        if (paramString1.equals("low_battery")) {
          i = 1;
        }
        break;
      case 100358090: 
        if (paramString1.equals("input")) {
          i = 2;
        }
        break;
      case -1349544041: 
        if (paramString1.equals("thermal")) {
          i = 0;
        }
      }
      if (i != 0)
      {
        if (i != 1)
        {
          if (i != 2)
          {
            if (i != 3)
            {
              // Unknown event types reach the listener with their raw name and value.
              localBinderV2Bridge.listener.onUpdatePhoneInfo(paramString1, paramString2);
              return;
            }
            // display and input events are logged only, never forwarded.
            LogUtil.debug("display=" + paramString2);
            return;
          }
          LogUtil.debug("input=" + paramString2);
          return;
        }
        // Any low_battery event becomes FREQUENCY_SIGNAL "1", whatever its value.
        localBinderV2Bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
        return;
      }
      // thermal is forwarded as TEMPERATURE_LEVEL with the raw value.
      localBinderV2Bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, paramString2);
    }
    catch (Exception localException)
    {
      // A null type throws at hashCode() and is only logged here.
      LogUtil.debug("binder protocol v2 callback exception.");
    }
  }
}
