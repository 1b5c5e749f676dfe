/*
 * Declares an abstract class whose body is empty, so it adds nothing.
 */
package com.google.android.exoplayer2.analytics;

public abstract class DrmSessionAcquiredDispatch {}
