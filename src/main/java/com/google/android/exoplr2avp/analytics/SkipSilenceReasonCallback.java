package com.google.android.exoplr2avp.analytics;

/**
 * Empty and abstract, so it is never instantiated on its own.
 */
public abstract class SkipSilenceReasonCallback {}
