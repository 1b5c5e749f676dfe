package com.belmeno.mgpa.gradish;

/**
 * Names of the SDK: its log tags, its short tag and the name its asset folder and config file take.
 */
public final class TgpaConstants {
    public static final String LOG_PREFIX = "MGPA";
    public static final String TAG_PREFIX = LOG_PREFIX;
    public static final String TAG = LOG_PREFIX;
    public static final String SDK_TAG = "tgpa";
    public static final String SDK_NAME = "TGPA";
}
