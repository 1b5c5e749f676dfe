/*
 * Declares an abstract class that adds no behavior at all.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceModeCallback {}
