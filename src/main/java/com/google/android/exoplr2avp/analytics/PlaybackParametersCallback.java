package com.google.android.exoplr2avp.analytics;

/**
 * Holds no fields or methods for subclasses to inherit.
 */
public abstract class PlaybackParametersCallback {}
