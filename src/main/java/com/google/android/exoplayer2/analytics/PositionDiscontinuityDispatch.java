/*
 * Declares a memberless abstract type whose body is empty.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PositionDiscontinuityDispatch {}
