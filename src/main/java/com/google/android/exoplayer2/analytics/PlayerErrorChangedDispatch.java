/*
 * Declares an empty abstract type, usable only as a type name.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayerErrorChangedDispatch {}
