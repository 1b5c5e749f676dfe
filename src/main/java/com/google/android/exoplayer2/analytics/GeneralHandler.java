/*
 * Declares a memberless abstract class, usable only as a type name.
 */
package com.google.android.exoplayer2.analytics;

public abstract class GeneralHandler {}
