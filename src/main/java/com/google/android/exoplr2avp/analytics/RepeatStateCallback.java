package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract type with no members for subclasses.
 */
public abstract class RepeatStateCallback {}
