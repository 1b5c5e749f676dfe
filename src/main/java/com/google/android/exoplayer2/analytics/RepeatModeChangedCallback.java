/*
 * Declares an abstract class containing no state or methods.
 */
package com.google.android.exoplayer2.analytics;

public abstract class RepeatModeChangedCallback {}
