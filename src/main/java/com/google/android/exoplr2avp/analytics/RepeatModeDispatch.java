package com.google.android.exoplr2avp.analytics;

/**
 * Memberless abstract type; usable only through a subclass.
 */
public abstract class RepeatModeDispatch {}
