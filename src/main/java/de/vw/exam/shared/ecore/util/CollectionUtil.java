/*
 * Small factories and null-tolerant helpers around the JDK collections. The creators build
 * ArrayList, HashSet, HashMap or EnumMap instances, size and nonNull treat null as empty, and the
 * set operations always return a new HashSet without modifying their inputs.
 */
package de.vw.exam.shared.ecore.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        // computeIfAbsent stores the new list in the map, so items the caller adds to the returned
        // list stay under the key; the capacity matters only when a list is created.
        return map.computeIfAbsent(key, k -> new ArrayList<>(initialCapacity));
    }

    /** @return a new list; a negative capacity means the default one */
    public static <T> List<T> newList(int initialCapacity) {
        // ArrayList throws on a negative capacity, so negatives go to the no-argument constructor;
        // zero is passed on as it is.
        return initialCapacity < 0 ? new ArrayList<>() : new ArrayList<>(initialCapacity);
    }

    /** @return a new list of the values */
    public static <T> List<T> newList(Collection<T> values) {
        return new ArrayList<>(values);
    }

    public static <T> Set<T> newSet(int initialCapacity) {
        // The capacity goes straight to HashSet, which throws IllegalArgumentException for a
        // negative one.
        return new HashSet<>(initialCapacity);
    }

    /** @return a new set of the values */
    public static <T> Set<T> newSet(Collection<T> values) {
        return new HashSet<>(values);
    }

    public static <K, V> Map<K, V> newMap(int initialCapacity) {
        return new HashMap<>(initialCapacity);
    }

    /** @return a new map whose keys are the constants of the enum */
    public static <K extends Enum<K>, V> Map<K, V> newMap(Class<K> enumClass) {
        return new EnumMap<>(enumClass);
    }

    /** @return the size of the collection, 0 for null */
    public static int size(Collection<?> values) {
        return values == null ? 0 : values.size();
    }

    /** @return the size of the map, 0 for null */
    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    /** @return the map, or a new empty map for null */
    public static <K, V> Map<K, V> nonNull(Map<K, V> map) {
        // The map returned for null is not stored anywhere, so entries a caller puts into it stay
        // only in that new map.
        return map == null ? new HashMap<>() : map;
    }

    /** @return whether the sets have a value in common */
    public static <T> boolean containsAny(Set<T> values, Set<T> others) {
        // The loop runs over others and probes values, so the cost follows the size of others; the
        // answer is the same whichever set is passed first.
        for (T value : others) {
            if (values.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** @return a new set of the values that none of the others holds */
    @SafeVarargs
    public static <T> Set<T> subtraction(Collection<T> values, Collection<T>... others) {
        // Copying into a set collapses duplicates, e.g. [a, a, b] minus [b] gives {a}; with no
        // others the result is just the values as a set.
        Set<T> result = new HashSet<>(values);
        for (Collection<T> other : others) {
            result.removeAll(other);
        }
        return result;
    }

    /** @return a new set of the values and the value */
    public static <T> Set<T> addition(Collection<T> values, T value) {
        // Adding a value that is already present changes nothing, so the result then equals the
        // set of the values.
        Set<T> result = new HashSet<>(values);
        result.add(value);
        return result;
    }

    /** @return a new set of the values of all the collections */
    @SafeVarargs
    public static <T> Set<T> unionSet(Collection<T>... collections) {
        Set<T> result = new HashSet<>();
        for (Collection<T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }
}
