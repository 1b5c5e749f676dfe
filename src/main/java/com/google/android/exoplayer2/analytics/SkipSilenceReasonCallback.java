/*
 * Declares an abstract class whose body holds no declarations.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceReasonCallback {}
