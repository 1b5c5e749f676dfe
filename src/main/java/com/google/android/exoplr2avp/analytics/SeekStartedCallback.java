package com.google.android.exoplr2avp.analytics;

/**
 * Empty; a subclass gains no fields or methods from it.
 */
public abstract class SeekStartedCallback {}
