/*
 * Declares an abstract class with nothing declared inside it.
 */
package com.google.android.exoplayer2.analytics;

public abstract class RepeatModeDispatch {}
