package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /** The app's external files dir, or its internal files dir when there is no external storage. */
    public static String getExFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** True when the folder exists afterwards, also when it was already there. */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the file and its parent folders; true when the file exists afterwards. */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                createDirs(parent.getPath());
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
            return false;
        }
    }

    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the file is gone afterwards, also when it never existed. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** null when the file cannot be read. */
    public static String getStringFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }
    }

    /** Replaces the file's content. */
    public static boolean saveFile(String path, String content) {
        if (!createFile(path)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
            return false;
        }
    }

    /** Zips a file, or a folder with its files under their relative names, into zipPath. */
    public static boolean compress(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isDirectory()) {
                addDir(zos, src, "");
            } else {
                addFile(zos, src, src.getName());
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
            new File(zipPath).delete();
            return false;
        }
    }

    private static void addDir(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addDir(zos, child, prefix + child.getName() + "/");
            } else {
                addFile(zos, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream zos, File file, String entryName) throws IOException {
        zos.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                zos.write(buf, 0, n);
            }
        }
        zos.closeEntry();
    }
}
