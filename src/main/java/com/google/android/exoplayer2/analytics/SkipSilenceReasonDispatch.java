/*
 * Declares an empty abstract type offering no operations or state.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceReasonDispatch {}
