package de.vw.exam.server.bo.authorization.impl;

import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.authorization.devel.UserUtil;
import de.vw.exam.server.shared.common.ModelAndSessionId;

import java.util.List;
import java.util.UUID;

/**
 * Changes to the authorization data of a model on behalf of a session: the session itself and
 * what its user may do.
 */
public class AuthChange extends AuthAccess {

    public AuthChange(String sessionAndModelId) {
        super(sessionAndModelId);
    }

    /** @return a new random session id */
    public static String createSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return the user of the name in the domain
     * @throws IllegalArgumentException when the model has no such user
     */
    public XmAuthUserPO getUserByName(String userName, String userDomain) {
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
        session.setId(ModelAndSessionId.getSessionId(sessionAndModelId));
        session.setUserId(userId);
        session.setLocale(locale);
        session.setClientUuid(clientUuid);
        session.setRefreshedTime(System.currentTimeMillis());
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
        getCurrentSession().setRefreshedTime(System.currentTimeMillis());
    }

    /** Ends the session. */
    public void logoutCurrentSession() {
        em.remove(getCurrentSession());
    }

    /** @return the full name of the session's user */
    public String getCurrentUserFullName() {
        return UserUtil.getFullName(em.find(XmAuthUserPO.class, getCurrentSession().getUserId()));
    }
}
