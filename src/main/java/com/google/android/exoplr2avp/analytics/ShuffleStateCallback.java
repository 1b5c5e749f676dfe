package com.google.android.exoplr2avp.analytics;

/**
 * Declares nothing; it cannot be instantiated directly.
 */
public abstract class ShuffleStateCallback {}
