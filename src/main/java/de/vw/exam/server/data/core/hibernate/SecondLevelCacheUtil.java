/*
 * Looks up a model's Ehcache cache manager by name and walks all its caches, either dropping only
 * expired entries or clearing them entirely. A model with no cache manager under that name is
 * skipped without error.
 */
package de.vw.exam.server.data.core.hibernate;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

/**
 * Cleans the second-level cache of a model. Each model's entity manager factory keeps its cache in
 * an Ehcache cache manager of its own, named by {@link #getCacheManagerName(String)}.
 */
public final class SecondLevelCacheUtil {
    private SecondLevelCacheUtil() {
    }

    public static String getCacheManagerName(String modelId) {
        // Must match the name the model's cache manager was created with, or both methods find no
        // manager; e.g. model "m1" gives "exam-m1".
        return "exam-" + modelId;
    }

    /** Removes the expired entries of every cache region of the model. */
    public static void evictExpiredElements(String modelId) {
        // getCacheManager returns null when no manager of that name is registered.
        CacheManager manager = CacheManager.getCacheManager(getCacheManagerName(modelId));
        if (manager != null) {
            for (String name : manager.getCacheNames()) {
                Ehcache cache = manager.getEhcache(name);
                cache.evictExpiredElements();
                // The heap store leaves an expired entry to the read that meets it: read them all.
                cache.getKeysWithExpiryCheck();
            }
        }
    }

    /** Empties every cache region of the model. */
    public static void removeAllElements(String modelId) {
        CacheManager manager = CacheManager.getCacheManager(getCacheManagerName(modelId));
        if (manager != null) {
            for (String name : manager.getCacheNames()) {
                // removeAll empties the region but leaves it configured, so the caches stay
                // usable.
                manager.getEhcache(name).removeAll();
            }
        }
    }
}
