/*
 * Declares an abstract type with no members and no behavior.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayerFailureCallback {}
