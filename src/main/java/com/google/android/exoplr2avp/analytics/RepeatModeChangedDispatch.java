package com.google.android.exoplr2avp.analytics;

/**
 * No members; extending it adds neither state nor behaviour.
 */
public abstract class RepeatModeChangedDispatch {}
