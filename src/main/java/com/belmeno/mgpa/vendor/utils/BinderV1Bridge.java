/*
 * Links the game to a vendor service through the version 1.0 TGPAManager SDK and relays game data
 * to it. checkVendorServer binds asynchronously, and the bind callback or a 1000 ms timeout,
 * whichever runs first, advances the chain with checkSuccessor exactly once. When the availability
 * check succeeds, the bridge reports the connection, registers a BinderV1Callback for system
 * events and pushes the strategy support string. Each updateGameInfo overload and getSystemData do
 * nothing, or return null, until supported has been set.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v1_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v1_0.TGPAManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BinderV1Bridge
  extends VendorBridgeBase
{
  public final TGPAManager manager = new TGPAManager();
  /**
   * Set to true only by isAvailable when the SDK state is 0, and never cleared in this class.
   */
  public boolean              supported = false;
  
  public BinderV1Bridge() {}
  
  public void updateGameInfo(int key, String value)
  {
    if (supported) {
      updateGameInfo(VendorBridgeBase.buildGameJson(key, value, VendorBridgeType.TGPABINDER_COMMON));
    }
  }
  
  public void updateGameInfoToSSP(int key, String value)
  {
    updateGameInfo(key, value);
  }
  
  /**
   * Null input and strings of two characters or fewer, such as "{}", are not sent. The int and map
   * overloads build their JSON and finish here.
   */
  public void updateGameInfo(String gameInfo)
  {
    if ((supported) && (gameInfo != null) && (gameInfo.length() > 2))
    {
      LogUtil.debug("binder v1 update game json: %s", gameInfo);
      manager.updateGameInfo(gameInfo);
    }
  }
  
  public void updateGameInfoToSSP(HashMap<Integer, String> gameInfo)
  {
    updateGameInfo(gameInfo);
  }
  
  public void updateGameInfo(HashMap<Integer, String> gameInfo)
  {
    if (supported) {
      updateGameInfo(VendorBridgeBase.buildGameJsonMap(gameInfo, VendorBridgeType.TGPABINDER_COMMON));
    }
  }
  
  public void checkVendorServer()
  {
    // A daemon timer, so a pending timeout does not hold the process open.
    final Timer timer = new Timer(true);
    // Whichever of the bind callback and the timeout reaches this second skips checkSuccessor, so
    // the chain advances once.
    final AtomicBoolean successorChecked = new AtomicBoolean(false);
    // The connect result arrives asynchronously. Both branches of the callback move the chain on
    // through checkSuccessor(), unless the timeout has already done so.
    manager.bind(AppUtil.getAppContext(), new ServerBindCallback()
    {
      public void bindCallBack()
      {
        // isAvailable also sets supported on success, so game updates pass from this point on.
        if (isAvailable() == VendorErrCode.SUCCESS)
        {
          LogUtil.debug("binder protocol v1, bind service success.");
          listener.onConnectSuccess(BinderV1Bridge.this);
          manager.registerGameCallback(new BinderV1Callback(BinderV1Bridge.this));
          listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, manager.getSupportStrategy());
        }
        else
        {
          LogUtil.debug("binder protocol v1, bind service failed.");
        }
        if (successorChecked.compareAndSet(false, true)) {
          checkSuccessor();
        }
      }
    });
    // Fallback that advances the chain after 1000 ms if bind has not called back, then ends the
    // timer's thread.
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        timer.cancel();
        if (successorChecked.compareAndSet(false, true)) {
          LogUtil.debug("binder protocol v1 bind timeout, is not available.");
          checkSuccessor();
        }
      }
    }, 1000L);
  }
  
  public VendorBridgeType getBridgeType()
  {
    return VendorBridgeType.TGPABINDER_COMMON;
  }
  
  /**
   * Strategy support has its own SDK call. Any other key is passed by its key value, with param as
   * given.
   */
  public String getSystemData(VendorKey key, String param)
  {
    if (supported)
    {
      switch (key)
      {
      case STRATEGY_SUPPORT:
        return manager.getSupportStrategy();
      default:
        return manager.getSystemData(key.getKey(), param);
      }
    }
    return null;
  }
  
  /**
   * SDK state 0 means supported and sets the flag, 1 is an auth failure, -1 is unsupported, and
   * any other value, for example 2, returns FAILED.
   */
  public VendorErrCode isAvailable()
  {
    int state = manager.getSupportState();
    if (state == 0)
    {
      LogUtil.debug("binder protocol v1 is support.");
      supported = true;
      return VendorErrCode.SUCCESS;
    }
    if (state == 1)
    {
      LogUtil.debug("binder protocol v1 auth failed.");
      return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
    }
    if (state == -1)
    {
      LogUtil.debug("binder protocol v1 is not support.");
      return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
    }
    LogUtil.debug("binder protocol v1 sdk check failed.");
    return VendorErrCode.FAILED;
  }
  
  public boolean isSSPAvailable()
  {
    return true;
  }
  
  public String getSSPHardwareData()
  {
    return "ERROR";
  }
}
