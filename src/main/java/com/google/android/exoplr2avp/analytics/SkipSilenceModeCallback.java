package com.google.android.exoplr2avp.analytics;

/**
 * Declares nothing, so subclasses receive no behaviour from it.
 */
public abstract class SkipSilenceModeCallback {}
