/*
 * Declares an abstract class whose body has no fields or methods.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SeekDiscontinuityDispatch {}
