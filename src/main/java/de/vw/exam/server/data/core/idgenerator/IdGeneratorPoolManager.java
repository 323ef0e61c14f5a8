package de.vw.exam.server.data.core.idgenerator;

import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.shared.common.ModelAndSessionId;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

/**
 * Hands out the ids of persistent objects, per model from one pool per class (a database
 * sequence, see {@link IdGeneratorSharedUtil}), and keeps track of the pools in use per model.
 * Clearing a model's pools makes the next id of each pool come fresh from the database.
 */
public final class IdGeneratorPoolManager {
    private static final Map<String, Set<Class<?>>> POOLS_BY_MODEL = new ConcurrentHashMap<>();

    private IdGeneratorPoolManager() {
    }

    /** @return the next id of the class's pool in the model of the session */
    public static Long generateNextId(String sessionId, Class<?> pool, EntityManager em) {
        String modelId = ModelAndSessionId.getModelName(sessionId);
        POOLS_BY_MODEL.computeIfAbsent(modelId, model -> ConcurrentHashMap.newKeySet()).add(pool);
        return IdGeneratorSharedUtil.generateNextId(sessionId, pool, em);
    }

    /** Forgets the pools in use in the model. */
    public static void clearInstances(String modelId) {
        POOLS_BY_MODEL.remove(modelId);
    }
}
