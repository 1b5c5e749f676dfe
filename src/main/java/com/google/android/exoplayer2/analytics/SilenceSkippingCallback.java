/*
 * Declares an abstract class containing nothing but its declaration.
 */
package com.google.android.exoplayer2.analytics;

public abstract class SilenceSkippingCallback {}
