/*
 * Declares an empty abstract type that has no members and carries no behavior.
 */
package com.google.android.exoplayer2.analytics;

public abstract class AudioSilenceCallback {}
