package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract type with no state for subclasses.
 */
public abstract class SurfaceSizeDispatch {}
