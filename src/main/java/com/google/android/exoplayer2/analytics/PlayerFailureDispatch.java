/*
 * Declares an empty abstract class with no operations or fields.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayerFailureDispatch {}
