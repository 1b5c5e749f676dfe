package com.google.android.exoplr2avp.analytics;

/**
 * Memberless and abstract; only subclasses can have instances.
 */
public abstract class PlayerFailureDispatch {}
