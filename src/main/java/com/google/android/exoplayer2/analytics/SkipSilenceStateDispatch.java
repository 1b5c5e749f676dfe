/*
 * Declares an abstract class with no members of any kind.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceStateDispatch {}
