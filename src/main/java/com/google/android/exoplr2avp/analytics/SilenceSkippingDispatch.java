package com.google.android.exoplr2avp.analytics;

/**
 * Holds no state; it cannot be instantiated on its own.
 */
public abstract class SilenceSkippingDispatch {}
