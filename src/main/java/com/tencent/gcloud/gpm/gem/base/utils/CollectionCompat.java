/*
 * Creates a HashMap presized to the given capacity and returns it as a plain Map.
 */
package com.tencent.gcloud.gpm.gem.base.utils;

import java.util.HashMap;
import java.util.Map;

public final class CollectionCompat {
    private CollectionCompat() {
    }

    public static <K, V> Map<K, V> createMap(int capacity) {
        return new HashMap<>(capacity);
    }
}
