package com.google.android.exoplr2avp.analytics;

/**
 * Abstract and empty; it cannot be instantiated directly.
 */
public abstract class SeekDiscontinuityDispatch {}
