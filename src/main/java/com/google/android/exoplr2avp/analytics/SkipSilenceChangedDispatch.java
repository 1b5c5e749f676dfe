package com.google.android.exoplr2avp.analytics;

/**
 * Declares no fields or methods; cannot be instantiated directly.
 */
public abstract class SkipSilenceChangedDispatch {}
