package com.google.android.exoplr2avp.analytics;

/**
 * No members, so extending it adds neither state nor behaviour.
 */
public abstract class PositionDiscontinuityCallback {}
