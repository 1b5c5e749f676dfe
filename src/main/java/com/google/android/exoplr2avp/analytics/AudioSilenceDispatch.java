package com.google.android.exoplr2avp.analytics;

/**
 * No fields or methods for any subclass to inherit.
 */
public abstract class AudioSilenceDispatch {}
