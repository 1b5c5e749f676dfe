package com.google.android.exoplr2avp.analytics;

/**
 * Declares nothing and exists only through a subclass.
 */
public abstract class VideoFrameDroppedDispatch {}
