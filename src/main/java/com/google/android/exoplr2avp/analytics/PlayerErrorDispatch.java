package com.google.android.exoplr2avp.analytics;

/**
 * No members; being abstract, it is never instantiated directly.
 */
public abstract class PlayerErrorDispatch {}
