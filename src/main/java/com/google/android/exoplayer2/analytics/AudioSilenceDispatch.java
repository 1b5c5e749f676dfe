/*
 * Declares an abstract class with no members, fields or methods at all.
 */
package com.google.android.exoplayer2.analytics;

public abstract class AudioSilenceDispatch {}
