/*
 * Answers whether the session's user holds a right on an element by walking the element's parent
 * path until it finds an element with rights assigned, then matching that element's holders
 * against the user and every group and circle containing the user. The session, user, membership
 * and rights per element are read through the model's entity manager and kept in fields, so one
 * instance answers repeated checks with few queries; forgetRights is the only way to drop the
 * cached rights. Every check method funnels into check, which calls hasRight per element and
 * throws on the first failure.
 */
package de.vw.exam.server.bo.authorization.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.authorization.XmSoftLockPO;
import de.vw.exam.server.data.design.po.authorization.devel.UserUtil;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.exception.MissingRightException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.ws1.basetypes.AuthRight;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Cache;
import javax.persistence.EntityManager;

/**
 * Read access to the authorization data of a model: sessions, users and their rights.
 * <p>
 * A right on an element is held by a user, or by a group or circle the user belongs to (directly
 * or through other groups). An element takes its rights from the nearest element on its parent
 * path, itself first, that has any rights assigned. The parent path is read from the parent
 * hierarchy given to the access; where it ends, the model domain of its last element is the
 * next element on the path. An element without such an element is not protected. A user with
 * unlimited rights passes every check.
 */
public class AuthAccess {
    /** A session that has not been refreshed for this long (30 minutes) is no longer active. */
    public static final long SESSION_TIMEOUT = 1000L * 60 * 30;

    /** The combined session-and-model id, or the model id alone, this access works for. */
    protected final String sessionAndModelId;
    /**
     * The model name taken from sessionAndModelId; it selects the entity manager this access uses.
     */
    protected final String modelId;
    protected final EntityManager em;
    protected final ParentHierarchy parentHierarchy;

    /**
     * Read on first use and kept for the life of this access; getCurrentUser fills it.
     */
    private XmAuthUserPO currentUser;
    /**
     * The user id plus findMembership of it, computed once by getCurrentSubjects; forgetRights
     * leaves it as it is.
     */
    private Set<Integer> currentSubjects;
    /**
     * Per element id, the holders of each right assigned directly to that element; an element
     * without rows maps to an empty map, which marks it unprotected without another query.
     */
    private final Map<Long, Map<AuthRight, Set<Integer>>> rightsByElement = new HashMap<>();

    /**
     * @param sessionAndModelId the combined session-and-model id or a model id, or null for the
     *        caller's
     */
    public AuthAccess(String sessionAndModelId) {
        // Passes no version API and a new ParentHierarchy, so parents are only what that hierarchy
        // holds; where it gives none, nextOnPath falls back to the element's model domain.
        this(sessionAndModelId, new ParentHierarchy(), null);
    }

    /**
     * @param sessionAndModelId the combined session-and-model id, or null for the caller's
     * @param parentHierarchy the parents of the elements to check
     * @param vcApi the version API of the calling bean; the rights do not depend on it
     */
    public AuthAccess(String sessionAndModelId, ParentHierarchy parentHierarchy, IVersionConfigAPI vcApi) {
        // A null id is replaced by the caller context's id before anything is derived from it, so
        // modelId and the session lookups use the same string.
        this.sessionAndModelId = sessionAndModelId != null ? sessionAndModelId
                : CallerContext.getCurrentSessionIdWithModel();
        this.modelId = ModelAndSessionId.getModelName(this.sessionAndModelId);
        // The entity manager is fetched once here, so this access keeps using the manager that was
        // current for the model at construction.
        this.em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
        this.parentHierarchy = parentHierarchy;
    }

    /** @return whether a session of the model has been refreshed within the session timeout */
    public boolean existActiveSessions() {
        // Counts sessions whose refreshedTime lies after now minus SESSION_TIMEOUT; at 10:45 the
        // limit is 10:15, so a session refreshed at 10:20 makes the result true.
        Long count = em.createQuery("SELECT COUNT(s) FROM XmSessionPO s WHERE s.refreshedTime > :limit", Long.class)
                .setParameter("limit", new Date(System.currentTimeMillis() - SESSION_TIMEOUT)).getSingleResult();
        return count > 0;
    }

    /** Evicts the users, sessions and rights of the model from its second-level cache. */
    public void clearCaches() {
        // Eviction affects the shared second-level cache only; rights this instance has already
        // read stay in rightsByElement until forgetRights.
        Cache cache = em.getEntityManagerFactory().getCache();
        cache.evict(XmAuthUserGroupOrCirclePO.class);
        cache.evict(XmAuthRelUser2ElementPO.class);
        cache.evict(XmSessionPO.class);
    }

    public ParentHierarchy getParentHierarchy() {
        return parentHierarchy;
    }

    /**
     * @return the user of the session
     * @throws IllegalStateException when there is no such session (any more) or user
     */
    public XmAuthUserPO getCurrentUser() {
        if (currentUser == null) {
            // The session row is keyed by the session part of sessionAndModelId.
            XmSessionPO session = em.find(XmSessionPO.class, ModelAndSessionId.getSessionId(sessionAndModelId));
            if (session == null) {
                throw new IllegalStateException("No session " + sessionAndModelId);
            }
            // The session keeps the user id as a long while the user key is an int; toIntExact
            // throws ArithmeticException for an id outside the int range instead of truncating it.
            currentUser = em.find(XmAuthUserPO.class, Math.toIntExact(session.getUserId()));
            if (currentUser == null) {
                throw new IllegalStateException("No user " + session.getUserId() + " of session " + sessionAndModelId);
            }
        }
        return currentUser;
    }

    /** @return the full name of the session's user */
    public String getCurrentUserFullName() {
        return UserUtil.getFullName(getCurrentUser());
    }

    /** @return whether the session's user passes every rights check */
    public boolean hasUnlimitedRights() {
        return getCurrentUser().hasUnlimitedRights();
    }

    /** @return the groups and circles the subject belongs to, directly or through other groups */
    public Set<Integer> findMembership(Integer subjectId) {
        // Breadth-first over membership: each round queries the groups containing any id of the
        // previous round and keeps only groups not seen before, so a cycle of groups ends the
        // loop. Example: 7 in group 12 and 12 in group 20 give rounds {12}, {20}, {} and the
        // result {12, 20}.
        Set<Integer> result = new HashSet<>();
        Set<Integer> next = Collections.singleton(subjectId);
        while (!next.isEmpty()) {
            List<Integer> groups = em.createNamedQuery("XmAuthUserGroupOrCirclePO.groupIdsByMemberId", Integer.class)
                    .setParameter("memberId", next).getResultList();
            next = new HashSet<>();
            for (Integer group : groups) {
                if (result.add(group)) {
                    next.add(group);
                }
            }
        }
        // A cycle leading back to the subject would have put it in the result; removing it keeps
        // the subject out of its own membership.
        result.remove(subjectId);
        return result;
    }

    /** @throws MissingRightException unless the user may read the element */
    public void checkReadable(Long elementId) {
        check(AuthRight.READABLE, Collections.singleton(elementId));
    }

    /** @throws MissingRightException unless the user may read each element */
    public void checkReadable(Collection<Long> elementIds) {
        check(AuthRight.READABLE, elementIds);
    }

    /** @throws MissingRightException unless the user sees each element */
    public void checkVisible(Collection<Long> elementIds) {
        check(AuthRight.VISIBLE, elementIds);
    }

    /**
     * Checks the write right alone, not whether another session holds a soft lock.
     *
     * @throws MissingRightException unless the user may change the element
     */
    public void checkWritableWithoutSoftLock(Long elementId) {
        check(AuthRight.WRITABLE, Collections.singleton(elementId));
    }

    /**
     * Checks the write right alone, not whether another session holds a soft lock.
     *
     * @throws MissingRightException unless the user may change each element
     */
    public void checkWritableWithoutSoftLock(Collection<Long> elementIds) {
        check(AuthRight.WRITABLE, elementIds);
    }

    /** @throws MissingRightException unless the user may administer the rights of each element */
    public void checkManagable(Collection<Long> elementIds) {
        check(AuthRight.ADMIN, elementIds);
    }

    /** @return whether the user may change the element */
    public boolean isWritable(Long elementId) {
        return hasRight(AuthRight.WRITABLE, elementId);
    }

    /** @return the given elements that the user may not change */
    public Set<Long> isWritable(Collection<Long> elementIds) {
        Set<Long> nonWritable = new HashSet<>();
        for (Long elementId : elementIds) {
            if (!hasRight(AuthRight.WRITABLE, elementId)) {
                nonWritable.add(elementId);
            }
        }
        return nonWritable;
    }

    /**
     * Checks the write right and, when checkSoftLock is set, that no other session holds a soft lock
     * on the element's branch.
     *
     * @throws MissingRightException unless the user may change the element
     * @throws OperationNotPossibleException when another session holds the soft lock
     */
    public void checkWritable(IdObjBranch id, boolean checkSoftLock) {
        checkWritableWithoutSoftLock(id.getElementId());
        if (checkSoftLock) {
            XmSoftLockPO lock = em.find(XmSoftLockPO.class, id);
            // A lock held by this same session, or no lock row for the element on that branch,
            // lets the write pass.
            if (lock != null && !lock.getSessionId().equals(ModelAndSessionId.getSessionId(sessionAndModelId))) {
                throw new OperationNotPossibleException(RejectedOperation.SAVE, nameOf(id.getElementId()),
                        "The element is locked by another session");
            }
        }
    }

    /** @return whether the user holds the right on the element */
    public boolean hasRight(AuthRight right, Long elementId) {
        // A null element id and a user with unlimited rights both pass before any query is made.
        if (IdUtil.isNull(elementId) || hasUnlimitedRights()) {
            return true;
        }
        Set<Long> visited = new HashSet<>();
        // Walks from the element itself upward through nextOnPath; a null next id ends the walk at
        // the top, and visited ends it when the path returns to an element already seen.
        for (Long id = elementId; !IdUtil.isNull(id) && visited.add(id); id = nextOnPath(id)) {
            Map<AuthRight, Set<Integer>> rights = getRights(id);
            // The first element with any rights decides alone and rights further up are never
            // read. Example: element 5 has no rows and its parent 3 has WRITABLE held by group 12;
            // user 7 in group 12 may write 5, a user outside 12 may not, whatever 3's parent
            // grants.
            if (!rights.isEmpty()) {
                Set<Integer> holders = rights.getOrDefault(right, Collections.emptySet());
                for (Integer subject : getCurrentSubjects()) {
                    if (holders.contains(subject)) {
                        return true;
                    }
                }
                // Rights exist here but none of the user's subjects holds this one, so the answer
                // is no.
                return false;
            }
        }
        // No element on the path has rights assigned, so the element counts as unprotected.
        return true;
    }

    /**
     * @return the parent of the element; where the parent hierarchy knows none (the session's
     *         pickers show no more), the element's model domain
     */
    private Long nextOnPath(Long elementId) {
        Long parentId = parentHierarchy.getParentId(elementId);
        if (!IdUtil.isNull(parentId)) {
            return parentId;
        }
        // The element row is read only when the hierarchy gives no parent, to continue at its
        // model domain; an element not in the database ends the path.
        XmElementPO element = em.find(XmElementPO.class, elementId);
        return element == null ? null : element.getDomainId();
    }

    protected void check(AuthRight right, Collection<Long> elementIds) {
        for (Long elementId : elementIds) {
            if (!hasRight(right, elementId)) {
                // The first element failing aborts the loop, so later elements are not checked; an
                // empty collection passes.
                throw new MissingRightException(right, getCurrentUserFullName(), nameOf(elementId));
            }
        }
    }

    /** @return the element's name as the parent hierarchy knows it, else its XML id */
    private String nameOf(Long elementId) {
        String name = parentHierarchy.getName(elementId);
        return name != null ? name : IdUtil.asXML(elementId);
    }

    /** Forgets the rights read so far, after they were changed. */
    protected void forgetRights() {
        // AuthChange calls this after each rights change; currentUser and currentSubjects stay
        // cached.
        rightsByElement.clear();
    }

    /** @return the user and the groups and circles the user belongs to */
    private Set<Integer> getCurrentSubjects() {
        if (currentSubjects == null) {
            // The user's own id is added after findMembership, because findMembership removes the
            // subject from its result.
            Integer userId = getCurrentUser().getId();
            Set<Integer> subjects = findMembership(userId);
            subjects.add(userId);
            currentSubjects = subjects;
        }
        return currentSubjects;
    }

    /** @return the holders of each right on the element itself */
    private Map<AuthRight, Set<Integer>> getRights(Long elementId) {
        Map<AuthRight, Set<Integer>> rights = rightsByElement.get(elementId);
        if (rights == null) {
            rights = new HashMap<>();
            // One query per element not cached yet; rows whose authority is null are skipped, and
            // each other row adds its user, group or circle id to that right's holder set.
            List<XmAuthRelUser2ElementPO> rows = em
                    .createNamedQuery("XmAuthRelUser2ElementPO.byElementId", XmAuthRelUser2ElementPO.class)
                    .setParameter("elementId", elementId).getResultList();
            for (XmAuthRelUser2ElementPO row : rows) {
                AuthRight rowRight = row.getId().getAuthority();
                if (rowRight != null) {
                    rights.computeIfAbsent(rowRight, r -> new HashSet<>()).add(row.getId().getUserOrGroupId());
                }
            }
            // Stored even when empty, so the walk in hasRight does not query unprotected elements
            // again.
            rightsByElement.put(elementId, rights);
        }
        return rights;
    }

    /** @return the members of the group or circle, with the members of its member groups */
    protected Set<Integer> findAllMembers(Integer groupId) {
        Set<Integer> result = new HashSet<>();
        Deque<Integer> open = new ArrayDeque<>();
        open.add(groupId);
        while (!open.isEmpty()) {
            // Breadth-first over group contents: an id with no XmAuthUserGroupOrCirclePO row is
            // skipped, and result.add keeps each member from being expanded twice, so nested or
            // cyclic groups end.
            XmAuthUserGroupOrCirclePO group = em.find(XmAuthUserGroupOrCirclePO.class, open.poll());
            if (group == null) {
                continue;
            }
            for (Integer member : group.getMemberIds()) {
                if (result.add(member)) {
                    open.add(member);
                }
            }
        }
        // Removes the group itself, which a cycle could have added as its own member.
        result.remove(groupId);
        return result;
    }
}
