/*
 * Declares a memberless abstract class offering no operations.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SeekDiscontinuityCallback {}
