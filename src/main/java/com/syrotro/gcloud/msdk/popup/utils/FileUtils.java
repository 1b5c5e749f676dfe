/*
 * Reads files and app assets fully into byte arrays, writes bytes or copies an asset into a file,
 * and deletes files or whole directory trees. The read, write and copy methods log problems
 * through MSDKPopupLog and return null, false or an empty string instead of throwing, while the
 * delete methods throw IOException. Both read overloads and readAssets share readFromStream for
 * buffering. write and copyAssetsToFile both fill a timestamp-named temporary file in the target's
 * directory and then rename it into place. Deletion recurses through forceDelete, deleteDirectory
 * and cleanDirectory, with verifiedListFiles checking each directory before it is listed.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns the whole content, or null when the path is empty, the file is missing or opening
     * fails; an existing empty file yields a zero-length array, not null.
     */
    public static byte[] read(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            MSDKPopupLog.e("FileUtils.read error: filePath is empty");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            MSDKPopupLog.e("FileUtils.read error: file is not exists");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return readFromStream(fileInputStream);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.read error: " + e.toString());
            return null;
        } finally {
            try {
                // Runs on every exit, including the return of the read result, so the stream is
                // released after its bytes have been copied.
                CloseableUtils.closeIO(fileInputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * fileName goes to assets.open as given; a missing asset makes open throw, which is logged and
     * gives null.
     */
    public static byte[] readAssets(Context context, String fileName) {
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(fileName);
            return readFromStream(inputStream);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromAssets error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(inputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromAssets error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * Copies the stream into memory in 4096-byte chunks until read returns -1 at end of stream; a
     * 10000-byte file takes reads of 4096, 4096 and 1808 bytes, then -1. The caller owns and
     * closes inputStream; only the in-memory buffer is closed here.
     */
    private static byte[] readFromStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    byteArrayOutputStream.flush();
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromStream error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(byteArrayOutputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromStream error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * Returns true only if the temporary file was written and renamed onto filePath; null or
     * zero-length data is refused, so this cannot create an empty file.
     */
    public static boolean write(String filePath, byte[] data) {
        if (TextUtils.isEmpty(filePath)) {
            MSDKPopupLog.e("FileUtils.write error: filePath is empty");
            return false;
        } else if (data == null || data.length <= 0) {
            MSDKPopupLog.e("FileUtils.write error: data is null or empty");
            return false;
        }
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // exists is checked first because mkdirs returns false when the directory is already
        // present.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            MSDKPopupLog.e("FileUtils.write failed: can not create dir!");
            return false;
        }
        // Write into a temporary file first, then rename it over the target.
        FileOutputStream fileOutputStream = null;
        File tmpFile;
        try {
            // Prefixes the current millisecond count to the target name, e.g. dir/data.bin at
            // 123456789 ms becomes dir/123456789data.bin, keeping the temp file in the target's
            // directory for the rename.
            tmpFile = new File(parentFile, System.currentTimeMillis() + file.getName());
            // A leftover file with the same name is removed so createNewFile can succeed.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("FileUtils.write failed: can not create tmpFile");
                return false;
            }
            fileOutputStream = new FileOutputStream(tmpFile);
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.write error: " + e.toString());
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(fileOutputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
            }
        }
        // Reached only after a successful write. Once renamed, the temp path no longer exists, so
        // the delete only matters when renameTo fails and the temp file would otherwise stay
        // behind.
        boolean renamed = tmpFile.renameTo(file);
        tmpFile.delete();
        return renamed;
    }

    /**
     * Returns the absolute path of dir/fileNameInAssets, or an empty string when dir cannot be
     * created or the copy fails. A name like a/b.txt lands in dir/a/b.txt, because
     * copyAssetsToFile creates the missing parent.
     */
    public static String copyAssetsToData(Context context, File dir, String fileNameInAssets) {
        if (dir.exists() || dir.mkdirs()) {
            File outFile = new File(dir, fileNameInAssets);
            if (copyAssetsToFile(context, outFile, fileNameInAssets)) {
                return outFile.getAbsolutePath();
            }
        }
        return "";
    }

    public static String copyAssetsToData(Context context, String dirPath, String fileNameInAssets) {
        return copyAssetsToData(context, new File(dirPath), fileNameInAssets);
    }

    /**
     * Streams the asset into a temporary file beside outFile, then renames it onto outFile;
     * returns false on bad arguments, on directory or temp-file creation failure, on any I/O
     * error, or when the rename fails.
     */
    public static boolean copyAssetsToFile(Context context, File outFile, String fileNameInAssets) {
        if (context == null) {
            MSDKPopupLog.e("copyAssetsToFile failed: context is null!");
            return false;
        } else if (outFile == null) {
            MSDKPopupLog.e("copyAssetsToFile failed: outFile is null!");
            return false;
        } else if (TextUtils.isEmpty(fileNameInAssets)) {
            MSDKPopupLog.e("copyAssetsToFile failed: fileNameInAssets is empty!");
            return false;
        }
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            MSDKPopupLog.e("copyAssetsToFile failed: can not create dir!");
            return false;
        }
        AssetManager assets = context.getAssets();
        // Copy into a temporary file first, then rename it over the target.
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        File tmpFile = null;
        try {
            tmpFile = new File(parentFile, System.currentTimeMillis() + outFile.getName());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("copyAssetsToFile failed: can not create tmpFile");
                return false;
            }
            inputStream = assets.open(fileNameInAssets);
            fileOutputStream = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at the end of the asset, which ends the copy.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            MSDKPopupLog.e("copyAssetsToFile failed: " + e.toString());
            if (tmpFile != null) {
                // Removes the partly written temp file; outFile has not been touched at this
                // point.
                tmpFile.delete();
            }
            return false;
        } finally {
            try {
                // Either stream may still be null here if the failure happened before it was
                // opened.
                CloseableUtils.closeIO(inputStream, fileOutputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
            }
        }
        // Same rename-then-delete step as in write: the delete only removes the temp file when the
        // rename failed.
        boolean renamed = tmpFile.renameTo(outFile);
        tmpFile.delete();
        return renamed;
    }

    public static boolean copyAssetsToFile(Context context, String outFilePath, String fileNameInAssets) {
        return copyAssetsToFile(context, new File(outFilePath), fileNameInAssets);
    }

    /**
     * Deletes every entry of a directory but keeps the directory itself. A failing child does not
     * stop the loop; the other children are still tried and only the last IOException is rethrown.
     */
    public static void cleanDirectory(File file) throws IOException {
        IOException lastException = null;
        for (File child : verifiedListFiles(file)) {
            try {
                forceDelete(child);
            } catch (IOException e) {
                lastException = e;
            }
        }
        if (lastException != null) {
            throw lastException;
        }
    }

    /**
     * Does nothing for a missing path; otherwise empties the directory first, since File.delete
     * fails on a non-empty directory.
     */
    public static void deleteDirectory(File file) throws IOException {
        if (file.exists()) {
            cleanDirectory(file);
            if (!file.delete()) {
                throw new IOException("Unable to delete directory " + file + ".");
            }
        }
    }

    /**
     * A missing path is ignored. Directories go to deleteDirectory, which calls back here for each
     * child, so a tree is removed bottom-up.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                deleteDirectory(file);
                return;
            }
            // Checked again just before the delete: if the file vanished after the first check, a
            // failed delete reports FileNotFoundException instead of a generic failure.
            boolean exists = file.exists();
            if (!file.delete()) {
                if (exists) {
                    throw new IOException("Unable to delete file: " + file);
                }
                throw new FileNotFoundException("File does not exist: " + file);
            }
        }
    }

    public static void forceDelete(String filePath) throws IOException {
        forceDelete(new File(filePath));
    }

    /**
     * Behaves like read(String), but takes a File and rejects null instead of an empty path.
     */
    public static byte[] read(File file) {
        if (file == null) {
            MSDKPopupLog.e("FileUtils.read error: file is null");
            return null;
        } else if (!file.exists()) {
            MSDKPopupLog.e("FileUtils.read error: file is not exists");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return readFromStream(fileInputStream);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.read error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(fileInputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a missing path or a non-directory. listFiles can return
     * null on an I/O error, so a null result becomes an IOException instead of a
     * NullPointerException in the caller's loop.
     */
    private static File[] verifiedListFiles(File file) throws IOException {
        if (!file.exists()) {
            throw new IllegalArgumentException(file + " does not exist");
        } else if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                return listFiles;
            }
            throw new IOException("Failed to list contents of " + file);
        } else {
            throw new IllegalArgumentException(file + " is not a directory");
        }
    }
}
