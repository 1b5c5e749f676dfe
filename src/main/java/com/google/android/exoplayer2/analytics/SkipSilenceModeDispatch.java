/*
 * Declares a memberless abstract type with nothing inside it.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceModeDispatch {}
