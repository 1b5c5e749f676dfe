/*
 * Declares an abstract type whose body has no fields or methods.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayWhenReadyChangedCallback {}
