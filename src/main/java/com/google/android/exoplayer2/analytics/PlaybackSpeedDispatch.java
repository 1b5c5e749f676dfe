/*
 * Declares a memberless abstract class that offers no operations.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlaybackSpeedDispatch {}
