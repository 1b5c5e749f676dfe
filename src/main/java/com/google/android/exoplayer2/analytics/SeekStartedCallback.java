/*
 * Declares an empty abstract type holding no state at all.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SeekStartedCallback {}
