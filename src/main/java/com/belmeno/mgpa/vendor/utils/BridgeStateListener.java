/*
 * A callback contract with one no-argument method for failure and one for success.
 */
package com.belmeno.mgpa.vendor.utils;

public interface BridgeStateListener
{
  public abstract void onFailure();
  
  public abstract void onSuccess();
}
