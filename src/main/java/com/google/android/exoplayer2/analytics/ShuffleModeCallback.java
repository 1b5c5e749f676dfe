/*
 * Declares an abstract type that defines nothing in its body.
 */
package com.google.android.exoplayer2.analytics;

public abstract class ShuffleModeCallback {}
