package com.google.android.exoplr2avp.analytics;

/**
 * Memberless and abstract; instances exist only as subclasses.
 */
public abstract class SkipSilenceEnabledDispatch {}
