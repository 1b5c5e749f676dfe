/*
 * Declares an empty abstract class; it defines no members at all.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlaybackSuppressionCallback {}
