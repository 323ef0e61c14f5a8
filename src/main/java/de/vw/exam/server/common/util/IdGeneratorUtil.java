/*
 * Draws the next id of a class's pool through IdGeneratorSharedUtil, passing the entity manager
 * that is current for the session at the time of the call.
 */
package de.vw.exam.server.common.util;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;

/**
 * Generates the ids of persistent objects with the current entity manager of the session's model.
 */
public final class IdGeneratorUtil {
    private IdGeneratorUtil() {
    }

    /** @return the next id of the class's pool */
    public static Long generateNextId(String sessionId, Class<?> pool) {
        // The entity manager is looked up on every call, so it is always the session's current
        // one.
        return IdGeneratorSharedUtil.generateNextId(sessionId, pool,
                ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager());
    }
}
