package com.belmeno.mgpa.gradish;

/**
 * Result callback of a cloud config request; returns true if the content was accepted.
 */
public interface RequestFilter {
    boolean onResult(DownloadResult result, String content);
}
