/*
 * Declares an abstract class whose body declares nothing at all.
 */
package com.google.android.exoplayer2.analytics;

public abstract class PlayerErrorDispatch {}
