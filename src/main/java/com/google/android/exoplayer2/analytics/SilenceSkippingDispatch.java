/*
 * Declares an empty abstract type that has no operations.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SilenceSkippingDispatch {}
