/*
 * Declares an abstract class with an empty body and no behavior.
 */
package com.google.android.exoplayer2.analytics;

public abstract class VideoFrameDroppedDispatch {}
