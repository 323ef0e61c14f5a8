/*
 * Carries out the writes behind session login, refresh and logout, granting and revoking element
 * rights, assigning circles to model domains and releasing soft locks, all through the entity
 * manager inherited from AuthAccess. Because it is also an AuthAccess, the same instance answers
 * rights checks, and each method that changes rights calls forgetRights so later checks here read
 * them anew. Grants and revocations are written to the syslog with the acting user, so they need
 * the session's user to exist.
 */
package de.vw.exam.server.bo.authorization.impl;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelDomain2CirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.authorization.devel.UserUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdUserElementRelation;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.exception.NonExistentObjectException;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.log.SyslogCode;
import de.vw.exam.shared.ws1.basetypes.AuthRight;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Changes to the authorization data of a model on behalf of a session: the session itself, what
 * its user may do, the circles of model domains and the soft locks.
 */
public class AuthChange extends AuthAccess implements IAuthChange {

    public AuthChange(String sessionAndModelId) {
        super(sessionAndModelId);
    }

    /**
     * @param sessionAndModelId the combined session-and-model id, or null for the caller's
     * @param parentHierarchy the parents of the elements to check
     * @param vcApi the version API of the calling bean; the rights do not depend on it
     */
    public AuthChange(String sessionAndModelId, ParentHierarchy parentHierarchy, IVersionConfigAPI vcApi) {
        super(sessionAndModelId, parentHierarchy, vcApi);
    }

    /** @return a new random session id */
    public static String createSessionId() {
        // A random UUID string, independent of model and user.
        return UUID.randomUUID().toString();
    }

    /**
     * @return the user of the name in the domain
     * @throws IllegalArgumentException when the model has no such user
     */
    public XmAuthUserPO getUserByName(String userName, String userDomain) {
        // The query can match several users; the first in result order is returned.
        List<XmAuthUserPO> users = em.createNamedQuery("XmAuthUserPO.byNameAndDomain", XmAuthUserPO.class)
                .setParameter("name", userName).setParameter("domain", userDomain).getResultList();
        if (users.isEmpty()) {
            throw new IllegalArgumentException("Unknown user " + userDomain + '\\' + userName);
        }
        return users.get(0);
    }

    /** Creates the session this change works for, for the user. */
    public void createSession(String locale, String clientUuid, long userId) {
        XmSessionPO session = new XmSessionPO();
        // Keyed by the session part of sessionAndModelId, the same key getCurrentSession and
        // getCurrentUser look up.
        session.setId(ModelAndSessionId.getSessionId(sessionAndModelId));
        session.setUserId(userId);
        session.setLocale(locale);
        session.setClientUuid(clientUuid);
        // Setting refreshedTime now makes the session count as active for SESSION_TIMEOUT.
        session.setRefreshedTime(new Date());
        em.persist(session);
    }

    /**
     * @return the session this change works for
     * @throws IllegalStateException when there is no such session (any more)
     */
    public XmSessionPO getCurrentSession() {
        XmSessionPO session = em.find(XmSessionPO.class, ModelAndSessionId.getSessionId(sessionAndModelId));
        if (session == null) {
            throw new IllegalStateException("No session " + sessionAndModelId);
        }
        return session;
    }

    /** Marks the session as used now. */
    public void refreshCurrentSession() {
        // The session is a managed entity, so the new time is written when the persistence context
        // flushes, without an explicit merge.
        getCurrentSession().setRefreshedTime(new Date());
    }

    /** Ends the session. */
    public void logoutCurrentSession() {
        // Removing the session does not clear currentUser, which getCurrentUser may already have
        // cached in this instance.
        em.remove(getCurrentSession());
    }

    @Override
    public void createElementRights(AuthRight right, Integer subjectId, Long elementId) {
        IdUserElementRelation id = new IdUserElementRelation(subjectId, elementId, right);
        // Grants are idempotent: an existing row for the same subject, element and right leaves
        // data, cache and syslog untouched.
        if (em.find(XmAuthRelUser2ElementPO.class, id) == null) {
            em.persist(new XmAuthRelUser2ElementPO(id));
            forgetRights();
            ExamLogger.syslogInfo(SyslogCode.MODIFY_RIGHTS, "GRANTED right %s on %d to %d by %s", right.getName(),
                    elementId, subjectId, UserUtil.getSyslog(getCurrentUser()));
        }
    }

    @Override
    public void deleteElementRights(List<Long> elementIds) {
        // An empty list returns before the query, so nothing is deleted or logged.
        if (elementIds.isEmpty()) {
            return;
        }
        // A bulk delete bypasses the persistence context and second-level cache, so the cached
        // rights rows are evicted afterwards and the local rights map cleared; without that, later
        // reads could still see the deleted rights.
        em.createNamedQuery("XmAuthRelUser2ElementPO.deleteByElementIds").setParameter("elementId", elementIds)
                .executeUpdate();
        em.getEntityManagerFactory().getCache().evict(XmAuthRelUser2ElementPO.class);
        forgetRights();
        ExamLogger.syslogInfo(SyslogCode.MODIFY_RIGHTS, "REVOKED all rights on %s by %s", elementIds,
                UserUtil.getSyslog(getCurrentUser()));
    }

    @Override
    public void deleteElementRightsInDomain(Set<Long> domainIds) {
        if (domainIds.isEmpty()) {
            return;
        }
        // Same bulk delete, cache eviction and local reset as deleteElementRights, selecting the
        // rows by model domain.
        em.createNamedQuery("XmAuthRelUser2ElementPO.deleteInDomains").setParameter("domainId", domainIds)
                .executeUpdate();
        em.getEntityManagerFactory().getCache().evict(XmAuthRelUser2ElementPO.class);
        forgetRights();
        ExamLogger.syslogInfo(SyslogCode.MODIFY_RIGHTS, "REVOKED all rights in domains %s by %s", domainIds,
                UserUtil.getSyslog(getCurrentUser()));
    }

    @Override
    public void deleteSoftLock(Collection<IdObjBranch> elementBranchIds) {
        for (IdObjBranch id : elementBranchIds) {
            // One delete statement per element and branch pair; no cache is evicted for soft locks
            // here.
            em.createNamedQuery("XmSoftLockPO.deleteByElementBranch").setParameter("elementId", id.getElementId())
                    .setParameter("branchId", id.getBranchId()).executeUpdate();
        }
    }

    @Override
    public XmAuthUserGroupOrCirclePO getAuthorized(Integer subjectId) {
        // Users, groups and circles are all found through their common entity type.
        XmAuthUserGroupOrCirclePO subject = em.find(XmAuthUserGroupOrCirclePO.class, subjectId);
        if (subject == null) {
            throw new NonExistentObjectException(String.valueOf(subjectId), "user, group or circle");
        }
        return subject;
    }

    @Override
    public Set<Integer> findMembers(Integer groupOrCircleId) {
        // The group itself is left out of the result, as findAllMembers removes it.
        return findAllMembers(groupOrCircleId);
    }

    @Override
    public List<XmAuthRelDomain2CirclePO> findCirclesOfModelDomain(Long domainId) {
        return em.createNamedQuery("XmAuthRelDomain2CirclePO.byDomainId", XmAuthRelDomain2CirclePO.class)
                .setParameter("domainId", domainId).getResultList();
    }

    @Override
    public void createCircleDomainRel(Long domainId, Integer circleId) {
        XmAuthRelDomain2CirclePO rel = new XmAuthRelDomain2CirclePO(domainId, circleId);
        // As with createElementRights, an existing relation leaves everything unchanged.
        if (em.find(XmAuthRelDomain2CirclePO.class, rel.getId()) == null) {
            em.persist(rel);
        }
    }
}
