package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract type; it cannot be created directly.
 */
public abstract class ShuffleModeEnabledDispatch {}
