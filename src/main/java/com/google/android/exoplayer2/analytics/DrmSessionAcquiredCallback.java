/*
 * Declares an empty abstract type; nothing inherits behavior from it.
 */
package com.google.android.exoplayer2.analytics;

public abstract class DrmSessionAcquiredCallback {}
