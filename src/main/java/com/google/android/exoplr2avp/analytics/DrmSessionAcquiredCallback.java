package com.google.android.exoplr2avp.analytics;

/**
 * Has no members of its own and cannot be instantiated directly.
 */
public abstract class DrmSessionAcquiredCallback {}
