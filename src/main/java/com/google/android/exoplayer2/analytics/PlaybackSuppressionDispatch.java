/*
 * Declares an abstract type with nothing inside its body.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlaybackSuppressionDispatch {}
