package com.google.android.exoplr2avp.analytics;

/**
 * Carries no state or methods for any subclass.
 */
public abstract class PlayerFailureCallback {}
