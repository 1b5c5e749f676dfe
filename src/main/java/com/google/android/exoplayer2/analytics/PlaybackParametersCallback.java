/*
 * Declares an abstract class that declares no members whatsoever.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlaybackParametersCallback {}
