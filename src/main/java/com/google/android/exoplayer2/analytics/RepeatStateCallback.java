/*
 * Declares an abstract type with an empty body and no members.
 */
package com.google.android.exoplayer2.analytics;

public abstract class RepeatStateCallback {}
