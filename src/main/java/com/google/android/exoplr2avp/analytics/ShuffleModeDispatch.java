package com.google.android.exoplr2avp.analytics;

/**
 * No members; exists only through a subclass.
 */
public abstract class ShuffleModeDispatch {}
