/*
 * Checks that the second-level cache cleaner evicts only expired entries of the default
 * query-results region while a recently refreshed session exists, and empties the region once no
 * session counts as active. The test fills the region, lets one entry expire, inserts sessions,
 * then runs doWork twice and compares the keys left each time.
 */
package de.vw.exam.server.bo.modelling.modelapi.cache;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.server.data.core.hibernate.SecondLevelCacheUtil;

import java.util.List;
import java.util.Set;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.junit.jupiter.api.Test;

class SecondLevelCacheCleanerTest {

    @Test
    void evictsOnlyExpiredEntriesWhileSessionsAreActiveAndAllOtherwise() throws Exception {
        resetModel();
        SecondLevelCacheCleaner cleaner = lookup("java:global/exam/SecondLevelCacheCleaner");
        Ehcache cache = CacheManager.getCacheManager(SecondLevelCacheUtil.getCacheManagerName(MODEL))
                .getEhcache("default-query-results-region");
        cache.removeAll();
        Element expiring = new Element("expiring", "a");
        // A one-second time to live, together with the 1500 ms sleep below, makes this entry
        // expired before the first run; the other two stay unexpired.
        expiring.setTimeToLive(1);
        cache.put(expiring);
        cache.put(new Element("lasting", "b"));
        cache.put(new Element("other", "c"));
        Thread.sleep(1500);
        // Session s1 is refreshed now, so it counts as active. s2 has no refreshed time and does
        // not keep the cache from being emptied, as the second run shows.
        sql("INSERT INTO XmSession (id, userId, refreshedTime) VALUES ('s1', 1, now()), ('s2', 1, NULL)");

        cleaner.doWork();
        assertEquals(Set.of("lasting", "other"), Set.copyOf((List<?>) cache.getKeys()));

        // A session refreshed more than the timeout ago is not active.
        sql("UPDATE XmSession SET refreshedTime=now() - interval '31 minutes' WHERE id='s1'");
        cleaner.doWork();
        assertEquals(0, cache.getKeys().size());
    }
}
