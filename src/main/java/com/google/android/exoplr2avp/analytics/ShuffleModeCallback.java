package com.google.android.exoplr2avp.analytics;

/**
 * Abstract and empty, adding no state to subclasses.
 */
public abstract class ShuffleModeCallback {}
