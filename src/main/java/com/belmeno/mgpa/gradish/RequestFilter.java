package com.belmeno.mgpa.gradish;

/**
 * Returns true if the request for the given url is accepted.
 */
public interface RequestFilter {
    boolean accept(NetRequest request, String url);
}
