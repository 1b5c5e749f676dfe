package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract class; exists only through a subclass.
 */
public abstract class PlaybackSpeedDispatch {}
