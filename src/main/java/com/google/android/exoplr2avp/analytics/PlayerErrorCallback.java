package com.google.android.exoplr2avp.analytics;

/**
 * An empty abstract type with nothing for subclasses to override.
 */
public abstract class PlayerErrorCallback {}
