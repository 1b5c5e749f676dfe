/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SurfaceSizeDispatch {}
