/*
 * Declares an abstract class whose body declares no members.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SkipSilenceChangedCallback {}
