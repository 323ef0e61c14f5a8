package de.vw.exam.server.bo.authorization.impl;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.shared.common.ModelAndSessionId;

import javax.persistence.Cache;
import javax.persistence.EntityManager;

/**
 * Read access to the authorization data of a model: sessions, users and their rights.
 */
public class AuthAccess {
    /** A session that has not been refreshed for this long (30 minutes) is no longer active. */
    public static final long SESSION_TIMEOUT = 1000L * 60 * 30;

    /** The combined session-and-model id, or the model id alone, this access works for. */
    protected final String sessionAndModelId;
    protected final String modelId;
    protected final EntityManager em;

    public AuthAccess(String sessionAndModelId) {
        this.sessionAndModelId = sessionAndModelId;
        this.modelId = ModelAndSessionId.getModelName(sessionAndModelId);
        this.em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
    }

    /** @return whether a session of the model has been refreshed within the session timeout */
    public boolean existActiveSessions() {
        Long count = em.createQuery("SELECT COUNT(s) FROM XmSessionPO s WHERE s.refreshedTime > :limit", Long.class)
                .setParameter("limit", System.currentTimeMillis() - SESSION_TIMEOUT).getSingleResult();
        return count > 0;
    }

    /** Evicts the users, sessions and rights of the model from its second-level cache. */
    public void clearCaches() {
        Cache cache = em.getEntityManagerFactory().getCache();
        cache.evict(XmAuthUserGroupOrCirclePO.class);
        cache.evict(XmAuthRelUser2ElementPO.class);
        cache.evict(XmSessionPO.class);
    }
}
