package com.belmeno.mgpa.gradish;

import java.util.List;

/**
 * A pre-download provider of a channel or app market. Each provider answers the calls it
 * supports; the others keep these defaults (nothing supported, "none" for paths).
 */
public interface PreDownloader {
    String TAG = TgpaConstants.LOG_PREFIX + "-PreDownloader";

    default String getChannel() {
        return null;
    }

    default boolean isSupportPreDownload() {
        return false;
    }

    default String getPreDownloadFilePath(String md5, String fileName) {
        return "none";
    }

    default void setSupportFlag(boolean supported) {
    }

    default void onReport(String md5, boolean isSuccess, String fileUri) {
    }

    default boolean deleteFiles(List<String> files) {
        return false;
    }

    default void setEnabled(boolean enabled) {
    }

    default String getPreFileUri(String mapName, String id) {
        return "none";
    }

    default String getManufacturer() {
        return null;
    }

    default void reportResource(String id, boolean status, String extra) {
    }

    default void reportResAction(boolean begin) {
    }

    default void reportUpdateResult(boolean success) {
    }

    default boolean isAppMarketSupported() {
        return false;
    }

    default boolean hasAllFiles(List<String> filenames) {
        return false;
    }
}
