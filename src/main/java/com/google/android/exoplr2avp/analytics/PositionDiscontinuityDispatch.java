package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract class; instances exist only as subclasses.
 */
public abstract class PositionDiscontinuityDispatch {}
