/*
 * Wraps one persistent class for id-based access through an entity manager that the caller
 * supplies; it holds no entity manager or transaction itself. Lookups by id go through
 * EntityManager.find one id at a time. The reads of all objects use a JPQL query that names the
 * entity by the class's simple name, and the cache variants add Hibernate's cacheable hint.
 */
package de.vw.exam.server.data.core.dao;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Reads and deletes the persistent objects of one class by their ids.
 *
 * @param <I> the id type
 * @param <T> the persistent class
 */
public class IdBasedDao<I, T> {
    /**
     * Hibernate's query hint name; the hint takes effect only when the query cache is enabled.
     */
    private static final String CACHEABLE = "org.hibernate.cacheable";

    private final Class<T> poClass;

    public IdBasedDao(Class<T> poClass) {
        this.poClass = poClass;
    }

    /** @return the object of the id, or null */
    public T find(EntityManager em, I id) {
        // find consults the persistence context first, so an object already managed there is
        // returned without a query.
        return em.find(poClass, id);
    }

    /** @return the objects of the ids that exist, by id */
    public Map<I, T> find(EntityManager em, Collection<I> ids) {
        Map<I, T> result = new LinkedHashMap<>();
        // One lookup per id, with missing ids left out; the map keeps the order of the ids, and a
        // duplicate id gives one entry.
        for (I id : ids) {
            T po = em.find(poClass, id);
            if (po != null) {
                result.put(id, po);
            }
        }
        return result;
    }

    /** @return the objects of the ids that exist, by id */
    public Map<I, T> get(EntityManager em, Collection<I> ids) {
        return find(em, ids);
    }

    public List<T> getAll(EntityManager em) {
        // The entity name must equal the class's simple name for this query to parse.
        return em.createQuery("FROM " + poClass.getSimpleName(), poClass).getResultList();
    }

    public Map<I, T> getAllAsMap(EntityManager em) {
        Map<I, T> result = new LinkedHashMap<>();
        for (T po : getAll(em)) {
            // Keys come from the persistence unit's identifier of each object, cast to the id type
            // without a check.
            result.put(idOf(em, po), po);
        }
        return result;
    }

    /** Like {@link #getAll(EntityManager)}, answered from the query cache when it holds the result. */
    public List<T> getAllUsingQueryCache(EntityManager em) {
        TypedQuery<T> query = em.createQuery("FROM " + poClass.getSimpleName(), poClass);
        return query.setHint(CACHEABLE, Boolean.TRUE).getResultList();
    }

    /** @return the ids of all objects, from the query cache when it holds them */
    @SuppressWarnings("unchecked")
    public List<I> getAllIdsUsingQueryCache(EntityManager em) {
        // Needs a property named id on the entity.
        return em.createQuery("SELECT po.id FROM " + poClass.getSimpleName() + " po").setHint(CACHEABLE, Boolean.TRUE)
                .getResultList();
    }

    /** @return how many of the ids' objects existed and were deleted */
    public int deleteByIds(EntityManager em, Collection<I> ids) {
        int count = 0;
        for (T po : find(em, ids).values()) {
            // remove only marks the object; the row is deleted when the entity manager flushes,
            // and the count is of objects found, not of rows confirmed.
            em.remove(po);
            count++;
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private I idOf(EntityManager em, T po) {
        return (I) em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(po);
    }
}
