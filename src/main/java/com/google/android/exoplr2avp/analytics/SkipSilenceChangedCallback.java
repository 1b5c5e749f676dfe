package com.google.android.exoplr2avp.analytics;

/**
 * Holds nothing for a subclass to inherit.
 */
public abstract class SkipSilenceChangedCallback {}
