package com.google.android.exoplr2avp.analytics;

/**
 * Abstract and empty; never instantiated directly.
 */
public abstract class GeneralHandler {}
