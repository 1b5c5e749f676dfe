package com.google.android.exoplr2avp.analytics;

/**
 * No fields or methods; usable only through a subclass.
 */
public abstract class PlayWhenReadyReasonDispatch {}
