package com.google.android.exoplr2avp.analytics;

/**
 * Empty abstract type; a subclass inherits no members from it.
 */
public abstract class PlayWhenReadyChangedCallback {}
