package com.google.android.exoplr2avp.analytics;

/**
 * No members; abstract, so it cannot be instantiated on its own.
 */
public abstract class SkipSilenceStateDispatch {}
