package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the touch-behaviour SDK's touch wrapper interface (the SDK is not part of this
 * build); TuringShield hands a proxy of it to the SDK.
 */
public interface ITuringTouchWrapper {
    boolean onTuringTouchListener(Object listener);
}
