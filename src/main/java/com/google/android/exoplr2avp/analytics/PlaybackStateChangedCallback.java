package com.google.android.exoplr2avp.analytics;

/**
 * Abstract and empty, so it contributes no state or behaviour to subclasses.
 */
public abstract class PlaybackStateChangedCallback {}
