package com.google.android.exoplr2avp.analytics;

/**
 * Abstract with no body, so it cannot be created on its own.
 */
public abstract class PlayerErrorChangedDispatch {}
