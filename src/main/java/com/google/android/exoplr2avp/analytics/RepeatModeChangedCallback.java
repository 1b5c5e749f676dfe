package com.google.android.exoplr2avp.analytics;

/**
 * Abstract with no body; usable only through a subclass.
 */
public abstract class RepeatModeChangedCallback {}
