/*
 * Connects the game to a vendor service through the version 2.0 TGPAManager SDK, using the same
 * steps as the version 1.0 bridge but reporting the TGPABINDER_INTERNATIONAL type. Binding is
 * asynchronous, and a 1000 ms timeout ensures checkSuccessor runs once even if the SDK never calls
 * back. A successful isAvailable inside the callback sets supported, registers a BinderV2Callback
 * and sends the strategy support string. Until then, game updates are dropped and getSystemData
 * returns null.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendorsdk.v2_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v2_0.TGPAManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BinderV2Bridge
  extends VendorBridgeBase
{
  public final TGPAManager manager = new TGPAManager();
  /**
   * Becomes true only when isAvailable sees state 0, and nothing in this class sets it back to
   * false.
   */
  public boolean              supported = false;
  
  public BinderV2Bridge() {}
  
  public void updateGameInfo(int key, String value)
  {
    if (supported) {
      updateGameInfo(VendorBridgeBase.buildGameJson(key, value, VendorBridgeType.TGPABINDER_INTERNATIONAL));
    }
  }
  
  public void updateGameInfoToSSP(int key, String value)
  {
    updateGameInfo(key, value);
  }
  
  public void updateGameInfo(String gameInfo)
  {
    // Skips null and strings of length two or less, such as "{}". The int and map overloads arrive
    // here after building their JSON.
    if ((supported) && (gameInfo != null) && (gameInfo.length() > 2))
    {
      LogUtil.debug("binder v2 update game json: %s", gameInfo);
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
      updateGameInfo(VendorBridgeBase.buildGameJsonMap(gameInfo, VendorBridgeType.TGPABINDER_INTERNATIONAL));
    }
  }
  
  public void checkVendorServer()
  {
    // Runs as a daemon, so a timeout still pending never keeps the process alive.
    final Timer timer = new Timer(true);
    // Shared by the callback and the timer task. Only the first compareAndSet succeeds, so
    // checkSuccessor is called once.
    final AtomicBoolean successorChecked = new AtomicBoolean(false);
    // The SDK reports asynchronously. The chain advances through checkSuccessor() whatever the
    // availability result, unless the timeout has already moved it on.
    manager.bind(AppUtil.getAppContext(), new ServerBindCallback()
    {
      public void bindCallBack()
      {
        LogUtil.debug("binder protocol v2, register callback success.");
        // Setting supported happens inside isAvailable, so the strategy push and later updates
        // depend on this check.
        if (isAvailable() == VendorErrCode.SUCCESS)
        {
          listener.onConnectSuccess(BinderV2Bridge.this);
          manager.registerGameCallback(new BinderV2Callback(BinderV2Bridge.this));
          listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, manager.getSupportStrategy());
        }
        if (successorChecked.compareAndSet(false, true)) {
          checkSuccessor();
        }
      }
    });
    // After 1000 ms the chain advances if the bind callback has not arrived, and the timer's
    // thread ends.
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        timer.cancel();
        if (successorChecked.compareAndSet(false, true)) {
          LogUtil.debug("binder protocol v2 bind timeout, is not available.");
          checkSuccessor();
        }
      }
    }, 1000L);
  }
  
  public VendorBridgeType getBridgeType()
  {
    return VendorBridgeType.TGPABINDER_INTERNATIONAL;
  }
  
  /**
   * STRATEGY_SUPPORT uses a dedicated SDK call. Other keys are looked up by their key value with
   * param passed through.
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
   * The state maps as 0 to SUCCESS (also setting supported), 1 to an auth failure and -1 to not
   * supported. Any other value, for instance 5, yields FAILED.
   */
  public VendorErrCode isAvailable()
  {
    int state = manager.getSupportState();
    if (state == 0)
    {
      LogUtil.debug("binder protocol v2 is support.");
      supported = true;
      return VendorErrCode.SUCCESS;
    }
    if (state == 1)
    {
      LogUtil.debug("binder protocol v2 auth failed.");
      return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
    }
    if (state == -1)
    {
      LogUtil.debug("binder protocol v2 is not support.");
      return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
    }
    LogUtil.debug("binder protocol v2 sdk check failed.");
    return VendorErrCode.FAILED;
  }
  
  public String getSSPHardwareData()
  {
    return "ERROR";
  }
  
  public boolean isSSPAvailable()
  {
    return true;
  }
}
