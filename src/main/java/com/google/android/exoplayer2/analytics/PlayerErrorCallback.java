/*
 * Declares a memberless abstract class that holds no state.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayerErrorCallback {}
