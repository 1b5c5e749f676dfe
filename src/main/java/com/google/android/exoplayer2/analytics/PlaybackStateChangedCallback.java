/*
 * Declares an abstract type containing no fields or methods.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlaybackStateChangedCallback {}
