/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.google.android.exoplayer2.analytics;

public abstract class ShuffleModeEnabledDispatch {}
