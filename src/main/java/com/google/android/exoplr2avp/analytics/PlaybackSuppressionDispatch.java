package com.google.android.exoplr2avp.analytics;

/**
 * No members; as an abstract class it exists only through subclasses.
 */
public abstract class PlaybackSuppressionDispatch {}
