package de.vw.exam.server.bo.authorization;

import de.vw.exam.server.data.design.po.authorization.XmAuthRelDomain2CirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.shared.ws1.basetypes.AuthRight;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Rights checks and changes of the authorization data of a model on behalf of a session.
 */
public interface IAuthChange {
    /** @return the user of the session */
    XmAuthUserPO getCurrentUser();

    /** @return the full name of the session's user */
    String getCurrentUserFullName();

    /** @throws de.vw.exam.server.shared.common.exception.MissingRightException unless the user may read each element */
    void checkReadable(Collection<Long> elementIds);

    /** @throws de.vw.exam.server.shared.common.exception.MissingRightException unless the user sees each element */
    void checkVisible(Collection<Long> elementIds);

    /** @throws de.vw.exam.server.shared.common.exception.MissingRightException unless the user may change the element */
    void checkWritableWithoutSoftLock(Long elementId);

    /** @throws de.vw.exam.server.shared.common.exception.MissingRightException unless the user may change each element */
    void checkWritableWithoutSoftLock(Collection<Long> elementIds);

    /** @throws de.vw.exam.server.shared.common.exception.MissingRightException unless the user administers each element */
    void checkManagable(Collection<Long> elementIds);

    /** Grants the right on the element to the user, group or circle, unless it holds it already. */
    void createElementRights(AuthRight right, Integer subjectId, Long elementId);

    /** Deletes all rights on the elements. */
    void deleteElementRights(List<Long> elementIds);

    /** Deletes all rights on the elements that belong to the model domains, and on the domains themselves. */
    void deleteElementRightsInDomain(Set<Long> domainIds);

    /** Releases the soft locks on the elements on their branches. */
    void deleteSoftLock(Collection<IdObjBranch> elementBranchIds);

    /**
     * @return the user, group or circle of the id
     * @throws de.vw.exam.server.shared.common.exception.NonExistentObjectException when there is none
     */
    XmAuthUserGroupOrCirclePO getAuthorized(Integer subjectId);

    /** @return the members of the group or circle, with the members of its member groups */
    Set<Integer> findMembers(Integer groupOrCircleId);

    /** @return the circles assigned to the model domain */
    List<XmAuthRelDomain2CirclePO> findCirclesOfModelDomain(Long domainId);

    /** Assigns the circle to the model domain. */
    void createCircleDomainRel(Long domainId, Integer circleId);
}
