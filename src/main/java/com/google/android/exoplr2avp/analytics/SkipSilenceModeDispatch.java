package com.google.android.exoplr2avp.analytics;

/**
 * Memberless; only a subclass can ever be instantiated.
 */
public abstract class SkipSilenceModeDispatch {}
