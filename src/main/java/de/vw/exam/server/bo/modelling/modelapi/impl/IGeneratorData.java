package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.IGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.IUntypedGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.IdAndTime;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdSubGenerator;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.problem.IActionMetadata;
import de.vw.exam.server.shared.common.problem.IProblemMetadata;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NonUniqueResultException;

/**
 * Low-level API for the generators to read, create and modify their data.
 */
public interface IGeneratorData {

    /**
     * Search or create a CodeMeta-PO and return it.
     *
     * @see #getCodeMetaIds(Collection)
     * @see #getCodeMetaIds(long)
     * @see #getCodeMetasByIds(Collection)
     * @see #findCodeMetaByOwner(short, int, IUntypedGeneratorSubject)
     * @see #replaceCodeMetaBlob(long, Integer)
     * @see #deleteCodeMetaByElement(short, int, IUntypedGeneratorSubject)
     */
    XmCodeMetaPO findOrCreateCodeMeta(short subGeneratorId, int owningCdId, IGeneratorSubject subjectDivider, String subName, XmSharedReadonlyBlobPO blob, long size);

    /**
     * Find CodeMeta-POs by Names.
     * @see #findOrCreateCodeMeta(short, int, IGeneratorSubject, String, XmSharedReadonlyBlobPO, long)
     * @see #getCodeMetasByIds(Collection)
     * @see #findCodeMetaByOwner(short, int, IUntypedGeneratorSubject)
     * @see #replaceCodeMetaBlob(long, Integer)
     * @see #deleteCodeMetaByElement(short, int, IUntypedGeneratorSubject)
     */
     List<Long> getCodeMetaIds(Collection<String> codeMetaNames);

    /**
     * Gets the ID of all CodeMetaPOs for a version configuration.
     * @see #findOrCreateCodeMeta(short, int, IGeneratorSubject, String, XmSharedReadonlyBlobPO, long)
     * @see #getCodeMetaIds(Collection)
     * @see #getCodeMetasByIds(Collection)
     * @see #findCodeMetaByOwner(short, int, IUntypedGeneratorSubject)
     * @see #replaceCodeMetaBlob(long, Integer)
     * @see #deleteCodeMetaByElement(short, int, IUntypedGeneratorSubject)
     */
    List<Long> getCodeMetaIds(long versionConfigId);

    /**
     * Get CodeMetas by their IDs
     * @see #findOrCreateCodeMeta(short, int, IGeneratorSubject, String, XmSharedReadonlyBlobPO, long)
     * @see #getCodeMetaIds(Collection)
     * @see #getCodeMetaIds(long)
     * @see #findCodeMetaByOwner(short, int, IUntypedGeneratorSubject)
     * @see #replaceCodeMetaBlob(long, Integer)
     * @see #deleteCodeMetaByElement(short, int, IUntypedGeneratorSubject)
     */
    Map<Long, XmCodeMetaPO> getCodeMetasByIds(Collection<Long> ids);

    /**
     * Finds the CodeMeta of the given sub generator, owning code definition and subject.
     */
    XmCodeMetaPO findCodeMetaByOwner(short subGeneratorId, int owningCodeDefinitionId, IUntypedGeneratorSubject subjectDivider) throws NonUniqueResultException;

    /**
     * Replaces the blob of a CodeMeta
     * @param codeMetaId ID of the record to update
     * @param blobId id of the new blob
     */
    void replaceCodeMetaBlob(long codeMetaId, Integer blobId);
    /**
     * Delete CodeMetas by Scope.
     * @return number of deleted CodeMetas
     * @see #findOrCreateCodeMeta(short, int, IGeneratorSubject, String, XmSharedReadonlyBlobPO, long)
     * @see #getCodeMetaIds(Collection)
     * @see #getCodeMetaIds(long)
     * @see #getCodeMetasByIds(Collection)
     * @see #findCodeMetaByOwner(short, int, IUntypedGeneratorSubject)
     * @see #replaceCodeMetaBlob(long, Integer)
     */
    int deleteCodeMetaByElement(short subGenerator, int elementId, IUntypedGeneratorSubject subjectDividerData);

    // ModelInconsistencies

    XmSharedReadonlyBlobPO storeToXmSharedReadonlyBlobPO(String string, IFullNameFetcher fullNameFetcher);

    /**
     * Creates a new, TRANSIENT, unpersisted XmModelInconsistencyPO.
     */
    XmModelInconsistencyPO createModelInconsistencyTransient(IProblemMetadata problemMetadata, IGeneratorSubject subjectDividerData,
           String longMessage, String generatorMsg, ModelInconsistencySO solution);

    /**
     * Unfiltered. For a count narrowed by action metadata and element UUID, use
     * getNumModelInconsistencies instead of loading this list.
     */
    List<XmModelInconsistencyPO> getAllModelInconsistencies();

    /**
     * Same data as getAllModelInconsistencies, but keyed by a Long, as
     * findModelInconsistenciesById is.
     */
    Map<Long, XmModelInconsistencyPO> getAllModelInconsistenciesAsMap();

    /**
     * Загружает ID всех проблем из БД вместе с ID соответствующего элемента.
     */
    Map<Long, Long> getAllModelInconsistencyIDsIncludingElementId(int versionConfigId, String elementUuid);

    /**
     * Cчитает все проблемы, дополнительно (если elementUuid != null) по линии XmBasicModelElement.uuid = elementUuid
     */
    int getNumModelInconsistencies(IActionMetadata actionMetadata, String elementUuid);

    /**
     * Find XmModelInconsistencyPOs by their IDs. The IDs which are not present in the DB are ignored.
     */
    Map<Long, XmModelInconsistencyPO> findModelInconsistenciesById(List<Long> ids);

    /**
     * Delete the ModelInconsistencies matching the given action metadata and subject.
     * @return Number of deleted entries
     */
    int deleteModelInconsistencies (IActionMetadata actionMetadata, IUntypedGeneratorSubject subjectDividerData, String senderName);

    /**
     * Persists the problem in the DB
     */
    void persistModelInconsistency(XmModelInconsistencyPO xmModelInconsistencyPO);

    // SubGeneratorStates

    /**
     * Checks, for each given ID, whether a version configuration with missing XmSubGeneratorStatePOs exists.
     */
    Map<Short, Boolean> existsVersionConfigWithMissingSubGeneratorStatePOs (Collection<Short> versionConfigIds);

    /**
     * Gets a Map of a (subGeneratorId, versionConfigId) to XmSubGeneratorStatePO for entries with the given IDs
     */
    Map<IdSubGenerator, XmSubGeneratorStatePO> findSubGeneratorStatePOsById(Collection<IdSubGenerator> ids);

    /**
     * Delivers a map in the form of
     * <br> [subGeneratorId &rarr;
     * <br> &nbsp;&nbsp;[XmSubGeneratorStatePO]]
     */
    Map<Short, Collection<XmSubGeneratorStatePO>> findSubGeneratorStatePOsBySubGenerator(Collection<Short> subGeneratorIds);

    /**
     * Returns only the RebuildAllState per (subGeneratorId, versionConfigId) pair, not the
     * XmSubGeneratorStatePO that findSubGeneratorStatePOsById returns. Pairs are keyed by
     * IdSubGenerator.
     */
    Map<IdSubGenerator, RebuildAllState> findSubGeneratorStateByIdImmediate(Collection<IdSubGenerator> pairs);

    /**
     * Queries the DB for XmSubGeneratorStates with a rebuild all state in rebuildAllStates.
     */
    List<XmSubGeneratorStatePO> getSubGeneratorStatePOIDsByRebuildAllStates(Collection<RebuildAllState> rebuildAllStates);

    /**
     * Counts the number of SubGeneratorConfigurationPOs in each RebuildAllState
     * @param rebuildallStates RebuildAllStates to count POs for.
     */
    Map<RebuildAllState, Long> getNumSubGeneratorStatePOIDsPerRebuildAllState(Collection<RebuildAllState> rebuildallStates);

    /**
     * Counts the number of SubGeneratorConfigurationPOs in each RebuildAllState per SubGenerator.
     * @param rebuildAllStates RebuildAllStates to count POs for.
     * @param countSum If true, the sums over all SubGenerators are provided as well.
     * @return Counts for all involved SubGenIds by their RebuildAllStates.
     */
    Map<Short, Map<RebuildAllState, Long>> getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(Collection<RebuildAllState> rebuildAllStates, boolean countSum);

    /**
     * Sets one XmSubGeneratorStatePO to PROCESSING for the given versionConfigId.
     * @return A corresponding SubGenerator ID, or null if no such SubGeneratorStatePO was found.
     */
    IdSubGenerator setNextEnqueuedSubGeneratorStatePOToProcessing(long versionConfigId);

    /**
     * Create a new subGeneratorConfiguration with the given state.
     */
    XmSubGeneratorStatePO createGeneratorSubConfiguration(IdSubGenerator idSubGenerator, RebuildAllState initialState, long versionConfigId, SubGeneratorStateSO subGenStateToMergeInto);

    /**
     * Deletes generator configurations for all version config IDs that do no longer exist in order to clean up the DB.
     */
    void deleteOrphanedSubGeneratorConfigurations(Collection<Short> existingVersionConfigIds);

    /**
     * @param versionConfigId can be null (optional)
     * @return IDs of the obsolete sub generator states
     */
    Set<IdSubGenerator> getObsoleteChangeLogEntries(Long versionConfigId);

    // ChangeLogEntries

    /**
     * Find a CLE by its ID
     */
    XmChangeLogEntryPO findCLEById(long cleId);

    /**
     * Count all unprocessed change log entries for a specific user
     */
    int getNumUnprocessedCLEsForUser(XmAuthUserGroupOrCirclePO authUser);

    /**
     * Count all unprocessed change log entries for a specific version configuration
     */
    int getNumUnprocessedCLEsForVersionConfig(long versionConfigId);

    /**
     * Get the number of all unprocessed change log entries.
     */
    int getNumUnprocessedCLEs();

    /**
     * Get the number of change log entries per processing state for the given user.
     */
    Map<XmProcessingState, Long> getNumCLEsPerStateForUser(XmAuthUserGroupOrCirclePO authUser);

    /**
     * Counterpart of getNumCLEsPerStateForUser, narrowed to one version configuration instead of
     * one user. Counts are Long per XmProcessingState.
     */
    Map<XmProcessingState, Long> getNumCLEsPerStateForVersionConfig(long versionConfigId);

    /**
     * Same counts as the user and version-configuration variants, with no filter applied.
     */
    Map<XmProcessingState, Long> getNumCLEsPerState();


    /**
     * Returns an int count, as the other getNumUnprocessedCLEs* methods do.
     */
    int getNumCLEsToComplete();

    /**
     * Set all unprocessed changeLogEntries of the given subgenerator to obsolete.
     * @return number of obsoleted CLEs
     */
    int setUnprocessedChangeLogEntriesObsoleteForSubGenerator(IdSubGenerator idSubGenerator);

    /**
     * Set all CLEs to unprocessed
     * @return number of reset CLEs
     */
    int resetAllCLEs();

    /**
     * Returns an int, as resetAllCLEs does, which reports the number of reset CLEs.
     */
    int resetFailedCLEs();

    /**
     * Удаляет завершённые миссии и Change Log Entries.
     */
    Pair<Integer, Integer> deleteCompletedMissionsAndCLEs();

    /**
     * The two flags independently select whether data content tables, indices, or both are
     * rebuilt.
     */
    void rebuildTablesAndIndices(boolean dataContentTables, boolean indices);

    // Missions

    /**
     * @return количество созданных или переиспользованных mission и, соответсвенно, уже созданных отношений
     */
     int createRelationsFromCLEToMissions(long cleId, Collection<Long> changedIds, boolean reuseMissions);

    /**
     * Creates a new, TRANSIENT, unpersisted XmMissionPO.
     */
    XmMissionPO createMissionTransient(IActionMetadata actionMetadata, IGeneratorSubject subject, String purpose, String location);

    /**
     * Persist the given mission.
     */
    void persistMission(XmMissionPO mission);


    /**
     * Loads the mission from the DB by its ID.
     */
    XmMissionPO findMissionById(long missionId);

    /**
     * Returns the IDs of all other NEW missions which are equal or more general.
     */
    List<Pair<Long, String>> getEqualOrMoreGeneralNewMissionIds(XmMissionPO mission);
    
    /**
     * Gets the number of missions per subGenerator and state for the given user.
     */
    Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForUser(XmAuthUserGroupOrCirclePO user);

    /**
     * Count all missions of a version configuration.
     * @return The number of missions by SubGeneratorId x Processing State
     */
    Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForVersionConfig(long versionConfigId);

    /**
     * Same shape as getNumMissionsPerStateForUser: subGeneratorId, then processing state, then
     * count, but with no user or version-configuration filter.
     */
    Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerState();

    /**
     * The sub generator is fixed by the argument, so the outer subGeneratorId level of the other
     * mission counts is dropped.
     */
    Map<XmProcessingState, Long> getNumMissionsPerStateForSubGenerator(short subGeneratorId);

    /**
     * @param missionIds
     *            IDs of missions in any user branch namespace
     * @param newState
     *            The new processing state for the given missions
     * @param oldStates
     *            (optional) The current processing state of the given missions.
     * @return Number of updated missions
     */
    int setMissionStateByIdsAndOldStates(Collection<Long> missionIds, XmProcessingState newState, Collection<XmProcessingState> oldStates);

    /**
     * Sets all FAILED missions to NEW
     */
    int resetFailedMissions();

    /**
     * Returns information about newer, more special NEW missions.
     */
    Collection<IdAndTime> getMoreSpecialNewMissionsInfo (long missionId);
    

    /**
     * Set NEW Missions of the given subGeneratorId obsolete.
     * @return number of obsoleted missions
     */
    int setNewMissionsObsolete(short subGeneratorId, Collection<Integer> versionConfigIds, Collection<Long> missionIds);

    /**
     * Reinitializes the codeMetaHash-related attributes of the mission.
     */
    void reinitMissionHashes(long missionId);
}
