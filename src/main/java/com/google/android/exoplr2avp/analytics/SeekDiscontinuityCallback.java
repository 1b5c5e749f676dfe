package com.google.android.exoplr2avp.analytics;

/**
 * Holds nothing for a subclass to inherit or override.
 */
public abstract class SeekDiscontinuityCallback {}
