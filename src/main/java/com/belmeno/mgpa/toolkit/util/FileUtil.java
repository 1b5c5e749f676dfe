/*
 * Thin java.io.File wrappers. The boolean helpers answer false for null paths instead of throwing,
 * while readFile throws on a null path or a read failure and decodes the bytes as UTF-8.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean rename(String from, String to) {
        return from != null && to != null && new File(from).renameTo(new File(to));
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
