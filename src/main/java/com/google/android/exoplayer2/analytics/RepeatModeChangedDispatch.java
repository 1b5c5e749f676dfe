/*
 * Declares an empty abstract type that adds no behavior.
 */
package com.google.android.exoplayer2.analytics;

public abstract class RepeatModeChangedDispatch {}
