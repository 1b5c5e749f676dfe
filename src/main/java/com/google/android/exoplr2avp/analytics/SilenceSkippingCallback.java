package com.google.android.exoplr2avp.analytics;

/**
 * Abstract with no members to override or inherit.
 */
public abstract class SilenceSkippingCallback {}
