/*
 * Declares an empty abstract class with no state and no operations.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayWhenReadyChangedDispatch {}
