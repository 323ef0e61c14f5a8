package de.vw.exam.shared.ecore.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for collections.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * @return the list the map holds for the key; a new list with the given capacity is put in
     *         first when there is none
     */
    public static <K, V> List<V> getList(Map<K, List<V>> map, K key, int initialCapacity) {
        return map.computeIfAbsent(key, k -> new ArrayList<>(initialCapacity));
    }
}
