package com.google.android.exoplr2avp.analytics;

/**
 * Declares nothing; subclasses inherit no fields or methods from it.
 */
public abstract class PlayerErrorChangedCallback {}
