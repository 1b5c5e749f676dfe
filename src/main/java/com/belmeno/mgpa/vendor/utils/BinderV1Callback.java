package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.tencent.tgpa.v1_0.ICallBack;

/**
 * Routes v1 system events to the owning bridge's listener.
 */
public final class BinderV1Callback
  extends ICallBack.Stub
{
  public final BinderV1Bridge bridge;
  
  public BinderV1Callback(BinderV1Bridge paramBinderV1Bridge)
  {
    bridge = paramBinderV1Bridge;
  }
  
  public void systemCallBack(String paramString1, String paramString2)
  {
    BinderV1Bridge localBinderV1Bridge = bridge;
    
    try
    {
      LogUtil.debug("binder protocol v1: callback type: %s, value: %s ", new Object[] { paramString1, String.valueOf(paramString2) });
      int i = -1;
      // Matches on hash first, then equals. An unknown type or a colliding hash leaves i at -1 and
      // falls through to the raw forward.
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
              // Unrecognised types are forwarded under their own name with the value unchanged.
              localBinderV1Bridge.listener.onUpdatePhoneInfo(paramString1, paramString2);
              return;
            }
            LogUtil.debug("display: %s", new Object[] { paramString2 });
            return;
          }
          LogUtil.debug("input: %s", new Object[] { paramString2 });
          return;
        }
        // The low_battery value is ignored. It is always reported as FREQUENCY_SIGNAL "1".
        localBinderV1Bridge.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
        return;
      }
      // thermal values pass through unchanged as TEMPERATURE_LEVEL.
      localBinderV1Bridge.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, paramString2);
    }
    catch (Exception localException)
    {
      // A null type fails at hashCode() and ends here, so it is only logged.
      LogUtil.debug("binder protocol v1 callback exception.");
    }
  }
}
