/*
 * Closes several streams in one call and keeps going after a failure.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {

    /**
     * Closes every non-null argument, even after one fails; the last failure is rethrown.
     */
    public static void closeIO(Closeable... closeables) throws IOException {
        if (closeables == null) {
            return;
        }
        // If the first and third of three closeables throw, all three are closed and the third
        // exception is thrown.
        IOException last = null;
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
    }
}
