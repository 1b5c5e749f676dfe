package com.google.android.exoplr2avp.analytics;

/**
 * Memberless abstract class; instances exist only as subclasses.
 */
public abstract class SkipSilenceReasonDispatch {}
