/*
 * Builds the SDK's on-disk paths under the app's external files directory and manages the debug
 * log file. getCacheDir is the root that getLogDir, getPreDownloadDir and the test-mode flag file
 * hang off. backupOldDebugLogFile shifts older logs aside, and createNewDebugLogFile then starts a
 * fresh log and points LogUtil at it. It also wraps AES decryption with the key from MGPANative.
 */
package com.belmeno.mgpa.toolkit.util;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.gradish.CloudConfigRequest;
import com.belmeno.mgpa.gradish.Constants;

import java.io.File;
import java.util.Locale;

public class SdkUtil {
    public static final String DEFAULT_DEBUG_LOG_FILE = "vmpdebug.log";
    public static final String SP_KEY_USER_OPEN_ID = Constants.dirName + "OID";
    /**
     * Number of rotation slots walked by backupOldDebugLogFile, so at most this many numbered
     * backups are kept.
     */
    private static final int LOG_FILE_MAX_NUM = 5;

    /**
     * Any Throwable from decryption, such as a bad key or malformed Base64, is logged and turned
     * into an empty string, so callers cannot tell a failure from an empty plaintext.
     */
    public static String AESdecrypt(String text) {
        try {
            return AESUtil.decryptFromBase64(text, MGPANative.getKey());
        } catch (Throwable throwable) {
            LogUtil.error("[decrypt]: encrypt fail." + throwable.getMessage());
        }
        return "";
    }


    public static String getCacheDir() {
        return AppUtil.getAppExFilesDir() + File.separator + Constants.dirName;
    }

    public static String getLogDir() {
        return getCacheDir() + File.separator + "Log";
    }

    public static void createNewDebugLogFile() {
        String logPath = SdkUtil.getLogDir() + File.separator + DEFAULT_DEBUG_LOG_FILE;
        try {
            // Deleting first lets createNewFile succeed on a path that already held a log.
            // createNewFile throws IOException if the Log directory is absent; that lands in the
            // catch and leaves LogUtil's target unchanged.
            if (FileUtil.checkFileExsits(logPath)) {
                FileUtil.deleteFile(logPath);
            }
            File file = new File(logPath);
            if (file.createNewFile()) {
                LogUtil.setPrintFilePath(file);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static String getDefaultDebugLogFile() {
        return getLogDir() + File.separator + DEFAULT_DEBUG_LOG_FILE;
    }

    public static String getPreDownloadDir() {
        return getCacheDir() + File.separator + "PreDownload";
    }

    public static void backupOldDebugLogFile() {
        String logDir = getLogDir();
        String fullPath = logDir + File.separator + DEFAULT_DEBUG_LOG_FILE;
        // Runs from the highest slot down, so each file is moved before the slot it moves into is
        // reused. With the default name the stem is "vmpdebug": i=5 moves vmpdebug-4.log to
        // vmpdebug-5.log after deleting any old -5, and i=1 moves vmpdebug.log to vmpdebug-1.log,
        // leaving the base name free.
        for (int i = LOG_FILE_MAX_NUM; i > 0; i--) {
            String file = (i == 1) ? fullPath : logDir + File.separator + String.format(Locale.ENGLISH, "%s-%d.log", DEFAULT_DEBUG_LOG_FILE.substring(0, DEFAULT_DEBUG_LOG_FILE.length() - 4), i - 1);
            if (FileUtil.checkFileExsits(file)) {
                String newFile = logDir + File.separator + String.format(Locale.ENGLISH, "%s-%d.log", DEFAULT_DEBUG_LOG_FILE.substring(0, DEFAULT_DEBUG_LOG_FILE.length() - 4), i);
                if (FileUtil.checkFileExsits(newFile)) {
                    FileUtil.deleteFile(newFile);
                }
                if (!FileUtil.rename(file, newFile)) {
                    LogUtil.error("rename log file failed! file: " + file + " , new file: " + newFile);
                }
            }
        }
    }

    public static String getDomain() {
        return CloudConfigRequest.getDomainUrl();
    }

    /**
     * Test mode is switched on by the mere presence of a file named vmpdebug in the cache
     * directory; its contents are not read.
     */
    public static boolean enableTestModeByLocalFile() {
        return FileUtil.checkFileExsits(getCacheDir() + "/vmpdebug");
    }
}
