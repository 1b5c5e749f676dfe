package com.google.android.exoplr2avp.analytics;

/**
 * Abstract and memberless; it cannot be instantiated directly.
 */
public abstract class PlaybackParametersDispatch {}
