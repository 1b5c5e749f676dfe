package com.belmeno.mgpa.gradish;

public final class Constants {
    public static final String TAG = TgpaConstants.TAG;
    public static final String PREFIX = TgpaConstants.LOG_PREFIX;
    /**
     * Folder under the app's external files dir; also the prefix of the SP key "TGPAOID".
     */
    public static final String dirName = TgpaConstants.SDK_NAME;
}
