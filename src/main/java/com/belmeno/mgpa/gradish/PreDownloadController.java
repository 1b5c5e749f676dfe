/*
 * Abstract hooks for a pre-download feature: enable check, progress reporting, context attachment
 * and release.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

public abstract class PreDownloadController {

    public abstract boolean isEnabled();

    public abstract void reportProgress(String resourceName, int currentSize, int progress, int taskId, int fileTaskId);

    public abstract void attachContext(Context context);

    public abstract void release();
}
