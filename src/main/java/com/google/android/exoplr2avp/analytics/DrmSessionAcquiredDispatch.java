package com.google.android.exoplr2avp.analytics;

/**
 * Declares no members; being abstract, it exists only through a subclass.
 */
public abstract class DrmSessionAcquiredDispatch {}
