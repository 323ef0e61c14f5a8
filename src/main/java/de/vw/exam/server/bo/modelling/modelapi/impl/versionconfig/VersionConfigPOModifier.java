/*
 * Persists model version configuration changes through the entity manager inherited from
 * AbstractPOAccessor. It covers cloning inconsistency records into a release configuration,
 * appending configuration lines with consecutive local ids, and granting and revoking
 * configuration rights. It also saves base relations and deletes a configuration together with its
 * dependent rows. Deletion runs in a fixed order: sessions that reference the config are released
 * or the delete is rejected, then lines, problems and rights go, change log entries are written
 * for test campaign references, and base relations and the config row are removed last. Rights
 * changes and deletions are written to syslog with the current user's name.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.cle.ChangeLogEntryCreator;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.authorization.devel.UserUtil;
import de.vw.exam.server.data.design.po.dao.authorization.XmAuthRelUser2ElementPODao;
import de.vw.exam.server.data.design.po.dao.authorization.XmSessionPODao;
import de.vw.exam.server.data.design.po.dao.generatordata.XmModelInconsistencyPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionConfigPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionConfigRelationPODao;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigRelationPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjRelation;
import de.vw.exam.server.data.design.po.types.IdUserElementRelation;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.log.SyslogCode;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Modfies POs for model version configuration changes.
 *
 */
public class VersionConfigPOModifier extends AbstractPOAccessor {
    /**
     * Rejection message used when a recently active session still points at the configuration
     * being deleted.
     */
    private static final String E_MODEL_CONF_IN_USE = "Model configuration is still in use";

    /**
     * Session Id with which the class is to be invoked.
     *
     * @param sessionId must not be null
     */
    public VersionConfigPOModifier(String sessionId) {
        super(sessionId);
    }

    /**
     * Clones all problems for given elements in the current model config and sets the new problems to the given new
     * configuration.
     */
    @SuppressWarnings("unchecked")
    public void cloneCurrentProblems(Long releaseConfigId, Collection<Long> releaseElementIds) {
        // Loads every problem of the caller's current model configuration. Only those whose
        // element id is in releaseElementIds are copied, so an empty collection clones nothing.
        Query query = em.createNamedQuery("XmModelInconsistencyPO_getByConfigOrPicker");
        query.setParameter("configOrPickerId", CallerContext.getCurrentModelConfigurationId());

        List<XmModelInconsistencyPO> problems = query.getResultList();
        for (XmModelInconsistencyPO p : problems) {
            if (releaseElementIds.contains(p.getElementId())) {
                // Each clone gets its own freshly generated id, so the source problem stays
                // untouched in the current configuration.
                long pid = IdUtil.asVAL(IdGeneratorSharedUtil.generateNextId(sessionId, XmModelInconsistencyPO.class, em));
                em.persist(cloneProblem(p, pid, releaseConfigId));
            }
        }
    }

    /**
     * Creates configuration lines. Caution! Ignores the line number attribute, always sets it to the next number
     * after the current maximum.
     */
    @SuppressWarnings("unchecked")
    public void createConfigLines(Collection<XmVersionConfigLinePO> configLines) {
        // Returning early skips both the max-id query and the flush when there is nothing to
        // persist.
        if (configLines.isEmpty()) {
            return;
        }
        // The value -1 marks that the database maximum has not been read yet. It is read once,
        // with the config id of the first line, so all lines are numbered as if they belong to
        // that configuration. Example: with a current max of 7, three lines get local ids 8, 9 and
        // 10.
        short nextLocalId = -1;
        for (XmVersionConfigLinePO line : configLines) {
            if (nextLocalId < 0) {
                DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
                String sql = ENativeVersioningQueries.SQL_SEL_MAX_LOCALID.get(dbKind);
                Query query = em.createNativeQuery(sql);
                query.setParameter("configId", IdUtil.asPO(line.getId().getConfigId()));
                Number currentMaxLocalId = (Number) query.getSingleResult();
                // A null maximum means the configuration has no lines yet, so numbering starts at
                // 0 and the increment below gives the first line local id 1.
                nextLocalId = (currentMaxLocalId == null) ? 0 : currentMaxLocalId.shortValue();
            }
            nextLocalId++;
            line.getId().setLocalId(nextLocalId);
            em.persist(line);
        }
        // Flushing writes the new lines immediately, so later queries in the same persistence
        // context see them.
        em.flush();
    }

    /**
     * For given model configuration delete configuration lines.
     */
    public void deleteConfigLines(Long modelConfigId, Collection<Long> pickerIds) {
        // Bulk delete of the lines of one configuration whose picker id is in pickerIds, run as a
        // single update statement rather than per entity.
        Query query = em.createNamedQuery("XmVersionConfigLinePO.deleteByConfigIdAndPickerIds");
        query.setParameter("configId", modelConfigId);
        query.setParameter("pickerId", pickerIds);
        query.executeUpdate();
    }

    /**
     * Deletes a model configuration and all its related objects.
     */
    public void deleteModelConfiguration(XmVersionConfigPO config, IVersionConfigAPI vcApi) {
        Long configId = IdUtilPO.asPO(config);
        List<Long> configIdList = IdUtil.asPOList0(configId);

        // Runs first, so that a configuration still used by a recent session is rejected before
        // any line, problem, right or relation is deleted.
        clearSessionConfigReferences(configId, config.getName());

        Query query = em.createNamedQuery("XmVersionConfigLinePO.deleteByConfigId");
        query.setParameter("configId", configId);
        query.executeUpdate();

        query = em.createNamedQuery("XmModelInconsistencyPO.getAllIdsIncludingElementId");
        query.setParameter("userName", "");
        query.setParameter("configOrPickerId", configId);
        List<Long> problemIds = CollectionUtil.newList(-1);

        // Automatic generic type conversion does not work here.
        @SuppressWarnings("unchecked")
        List<@Nullable Object[]> resultList = query.getResultList();

        // Only the first column of each row, the problem id, is collected for the bulk delete
        // below.
        for (@SuppressWarnings("null") @NonNull Object[] row : resultList) {
            problemIds.add((Long) row[0]);
        }
        XmModelInconsistencyPODao.INSTANCE.deleteByIds(em, problemIds);

        // The same AuthChange instance later supplies the current user for the change log and the
        // syslog entry.
        IAuthChange auth = new AuthChange(sessionId, new ParentHierarchy(), vcApi);
        auth.deleteElementRights(configIdList);

        // Create change log entries for the test campaign references to the deleted model config
        query = em.createNamedQuery("XmElementRelationPO.allToRel");
        query.setParameter("toId", configId);
        query.setParameter("relationKind", StructureUtil.toPO(RelationKind.TEST_CAMPAIGN_REFERS_VERSION_CONFIG));

        // Automatic generic type conversion does not work here.
        @SuppressWarnings("unchecked")
        List<XmElementRelationPO> tcmpRelations = query.getResultList();

        // Change log entries are created only when test campaign relations point at this
        // configuration. The relations themselves are only logged here, not deleted by this
        // method.
        if (!tcmpRelations.isEmpty()) {
            ChangeLogEntryCreator c = new ChangeLogEntryCreator(sessionId, auth.getCurrentUserFullName(), 0L);
            c.createChangeLogDelete(tcmpRelations);
        }

        // Base relations of this configuration, as reported by vcApi, are removed before the
        // configuration row itself.
        deleteBaseRelations(configId, vcApi.findBaseVersionConfigIds(sessionId, configId));

        // The configuration row is deleted last, after everything that refers to it.
        XmVersionConfigPODao.INSTANCE.deleteByIds(em, configIdList);

        // The list holds just this configuration's id, so exactly one syslog entry is written.
        String userName = UserUtil.getSyslog(auth.getCurrentUser());
        for (Long id : configIdList) {
            ExamLogger.syslogInfo(SyslogCode.EDIT_ELEMENT, "DELETED config %d by %s", id, userName);
        }
    }

    /**
     * Updates authorisation rights of a model configuration.
     */
    public void updateModelConfigurationRights(Collection<XmAuthRelUser2ElementPO> rightsToGrant,
            Collection<IdUserElementRelation> rightsToRevoke) {

        // AuthAccess is used here only to resolve the current user's name for the syslog entries.
        AuthAccess authAccess = new AuthAccess(sessionId);

        // Revocations are deleted in one call and then logged one by one. Grants are persisted
        // afterwards and logged with the same user name.
        XmAuthRelUser2ElementPODao.INSTANCE.deleteByIds(em, rightsToRevoke);
        String userName = UserUtil.getSyslog(authAccess.getCurrentUser());
        for (IdUserElementRelation rel : rightsToRevoke) {
            ExamLogger.syslogInfo(SyslogCode.MODIFY_RIGHTS, "REVOKED config right %s on %d (config) from %d by %s",
                    rel.getAuthority().getName(), rel.getElementId(), rel.getUserOrGroupId(), userName);
        }

        // Each granted right is persisted individually, and its composite id supplies the
        // authority, element and user or group for the log line.
        for (XmAuthRelUser2ElementPO right : rightsToGrant) {
            em.persist(right);
            IdUserElementRelation rel = right.getId();
            ExamLogger.syslogInfo(SyslogCode.MODIFY_RIGHTS, "GRANTED config right %s on %d (config) to %d by %s",
                    rel.getAuthority().getName(), rel.getElementId(), rel.getUserOrGroupId(), userName);
        }
    }

    /**
     * Clears the referenced configuration within the session (not the domain relation between).
     *
     * @throws OperationNotPossibleException if a session is active since less than 14h
     */
    private void clearSessionConfigReferences(Long configId, String configName) {

        // Time in msec until session is released automatically from being
        // active
        final long SESSION_INACTIVE_TIMEOUT = 14 * 3600 * 1000;

        // Cut-off instant: sessions refreshed before it count as inactive. Example: called at
        // 20:00, the cut-off is 06:00 the same day.
        final long sessionExpireTime = System.currentTimeMillis() - SESSION_INACTIVE_TIMEOUT;

        List<XmSessionPO> allSessions = XmSessionPODao.INSTANCE.getAll(em);
        for (XmSessionPO session : allSessions) {
            if (configId.equals(session.getConfigId())) {
                Date sessionRefreshTime = session.getRefreshedTime();
                // A session of this configuration is released only when its user id is above 98
                // and its refresh time is missing or older than the cut-off. Any other referencing
                // session aborts the whole deletion with an exception.
                if ((session.getUserId() > 98)
                        && ((sessionRefreshTime == null) || (sessionRefreshTime.getTime() < sessionExpireTime))) {
                    session.setConfigId(null);
                } else {
                    String elementName = String.format("model configuration %s", configName);
                    throw new OperationNotPossibleException(RejectedOperation.DELETE, elementName, E_MODEL_CONF_IN_USE);
                }
            }
        }
        em.flush(); // writes the cleared config ids of the sessions
    }

    /**
     * Clones given problem for a new configuration.
     */
    private static XmModelInconsistencyPO cloneProblem(XmModelInconsistencyPO source, long problemId, Long configId) {
        // The copy constructor takes all fields from the source. Id, owning configuration and
        // creation date are then replaced, the date with the current time in milliseconds.
        XmModelInconsistencyPO clone = new XmModelInconsistencyPO(source);
        clone.setId(problemId);
        clone.setConfigOrPickerId(configId);
        clone.setCreationDate(System.currentTimeMillis());
        return clone;
    }

    /**
     * Saves/deletes version control base entries. Caution: Expects <code>versionConfigId</code> to be not null.
     */
    public void saveVersionControlBases(Long versionConfigId, Collection<Long> toDelete, Collection<Long> toCreate) {
        // Unboxing throws NullPointerException for a null id. Deletes run before creates, so an id
        // present in both collections ends up existing as a relation.
        long id = versionConfigId.longValue();

        deleteBaseRelations(id, toDelete);
        createBaseRelations(id, toCreate);
    }

    /**
     * Creates database entries for base relations.
     */
    private void createBaseRelations(long versionConfigId, Collection<Long> basesToCreate) {
        // The flush is reached only when at least one relation was persisted.
        if (!basesToCreate.isEmpty()) {
            for (Long cre : basesToCreate) {
                XmVersionConfigRelationPO po = new XmVersionConfigRelationPO();
                po.setId(new IdObjRelation(versionConfigId, cre));
                em.persist(po);
            }
            em.flush();
        }
    }

    /**
     * Deletes database entries for base relations.
     */
    private void deleteBaseRelations(long versionConfigId, Collection<Long> basesToDelete) {
        // Each base id is paired with the configuration id to form the composite key of the
        // relation row to delete. An empty collection skips the DAO call.
        if (!basesToDelete.isEmpty()) {
            List<IdObjRelation> toDelIds = new ArrayList<>(basesToDelete.size());
            for (Long del : basesToDelete) {
                toDelIds.add(new IdObjRelation(versionConfigId, del.longValue()));
            }
            XmVersionConfigRelationPODao.INSTANCE.deleteByIds(em, toDelIds);
        }
    }

}
