package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract class; usable only through a subclass.
 */
public abstract class AudioSilenceCallback {}
