package com.belmeno.mgpa.toolkit.util;

public class CloserUtil {

    /**
     * Null-safe; a failure to close is ignored.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing more to do
        }
    }
}
