package com.google.android.exoplr2avp.analytics;

/**
 * Abstract with no members, so it is never instantiated directly.
 */
public abstract class SeekStartedDispatch {}
