package com.google.android.exoplr2avp.analytics;

/**
 * Carries no state, so any subclass starts with nothing inherited here.
 */
public abstract class PlaybackSuppressionCallback {}
