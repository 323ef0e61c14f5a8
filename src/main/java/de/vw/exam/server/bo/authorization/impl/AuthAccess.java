package de.vw.exam.server.bo.authorization.impl;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.shared.common.ModelAndSessionId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

/**
 * Read access to the authorization data of a model: sessions, users and their rights.
 */
public class AuthAccess {
    /** A session that has not been refreshed for this long (30 minutes) is no longer active. */
    public static final long SESSION_TIMEOUT = 1000L * 60 * 30;

    /** What the authorization keeps in memory, per model. */
    private static final Map<String, Map<Object, Object>> CACHES = new ConcurrentHashMap<>();

    /** The combined session-and-model id, or the model id alone, this access works for. */
    protected final String sessionAndModelId;
    protected final String modelId;
    protected final EntityManager em;

    public AuthAccess(String sessionAndModelId) {
        this.sessionAndModelId = sessionAndModelId;
        this.modelId = ModelAndSessionId.getModelName(sessionAndModelId);
        this.em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
    }

    protected Map<Object, Object> getCache() {
        return CACHES.computeIfAbsent(modelId, m -> new ConcurrentHashMap<>());
    }

    /** @return whether a session of the model has been refreshed within the session timeout */
    public boolean existActiveSessions() {
        Long count = em.createQuery("SELECT COUNT(s) FROM XmSessionPO s WHERE s.refreshedTime > :limit", Long.class)
                .setParameter("limit", System.currentTimeMillis() - SESSION_TIMEOUT).getSingleResult();
        return count > 0;
    }

    /** Forgets what the authorization keeps in memory for the model. */
    public void clearCaches() {
        CACHES.remove(modelId);
    }
}
