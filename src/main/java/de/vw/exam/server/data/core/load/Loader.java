/*
 * Delegates bulk loading to an IdBasedDao, so each id is fetched by its own find and missing ids
 * are left out of the map.
 */
package de.vw.exam.server.data.core.load;

import de.vw.exam.server.data.core.dao.IdBasedDao;

import java.util.Collection;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * Loads persistent objects in bulk.
 */
public final class Loader {
    private Loader() {
    }

    /** @return the objects of the ids that exist, by id, loaded through the DAO */
    public static <I, T> Map<I, T> loadViaDao(EntityManager em, Collection<I> ids, IdBasedDao<I, T> dao) {
        // The DAO must be for the objects' class; the entity manager is passed through unchanged.
        return dao.find(em, ids);
    }
}
