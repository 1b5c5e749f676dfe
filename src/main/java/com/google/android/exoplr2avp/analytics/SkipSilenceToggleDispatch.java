package com.google.android.exoplr2avp.analytics;

/**
 * Declares nothing, so extending it adds no behaviour.
 */
public abstract class SkipSilenceToggleDispatch {}
