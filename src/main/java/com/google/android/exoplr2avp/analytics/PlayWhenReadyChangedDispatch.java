package com.google.android.exoplr2avp.analytics;

/**
 * Declares nothing and cannot be instantiated on its own.
 */
public abstract class PlayWhenReadyChangedDispatch {}
