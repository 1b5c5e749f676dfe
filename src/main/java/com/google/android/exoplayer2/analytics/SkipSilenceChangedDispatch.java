/*
 * Declares an abstract type with an empty body and no state.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceChangedDispatch {}
