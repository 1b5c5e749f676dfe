package com.tencent.tkd.downloader.utils;

import java.net.URI;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Resolves a Location header against the request url: null without a location, the location
     * itself when it cannot be resolved.
     */
    public static String resolveRedirectUrl(final String base, final String location) {
        if (location == null) {
            return null;
        }
        try {
            return URI.create(base).resolve(location).toString();
        } catch (Exception e) {
            return location;
        }
    }
}
