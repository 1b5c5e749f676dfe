/*
 * Declares an empty abstract type with no behavior of its own.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlaybackParametersDispatch {}
