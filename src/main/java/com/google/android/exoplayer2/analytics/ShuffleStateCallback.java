/*
 * Declares a memberless abstract type, usable only as a name.
 */
package com.google.android.exoplayer2.analytics;

public abstract class ShuffleStateCallback {}
