/*
 * Declares the generator's persistence calls for sessions, sub-generator states, change-log
 * entries (CLEs), missions, code metas, shared blobs and model inconsistencies. Nearly every
 * method takes the session id first. Only login and the two Transient factories do not, and the
 * objects those factories return are of the types that persistMission and
 * persistModelInconsistency accept together with a session id. Sub-generators are addressed by
 * Short ids and their states by IdSubGenerator. Many queries return Long counts in maps keyed by
 * RebuildAllState or XmProcessingState.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.bo.modelling.modelapi.api.IGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.IMissionHashCalculator;
import de.vw.exam.server.bo.modelling.modelapi.api.IReserveGeneratorObjectListener;
import de.vw.exam.server.bo.modelling.modelapi.api.IUntypedGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.GeneratorObjectsLockedException;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.IdAndTime;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdSubGenerator;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.RuntimeExceptionWrapperException;
import de.vw.exam.server.shared.common.problem.IActionMetadata;
import de.vw.exam.server.shared.common.problem.IProblemMetadata;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local interface of the generator's model API (java:global/exam/GeneratorModelAPILocal): sessions,
 * sub-generator states, change-log entries, missions, model inconsistencies, code metas and blobs.
 */
public interface GeneratorModelAPILocal {
    /**
     * Takes no session id and returns a String, the same type that the other methods take as their
     * session id.
     */
    String login(String modelName, String userName, String userDomain, String locale, String clientUuid);

    void refreshSession(String sessionId);

    void logout(String sessionId);

    XmSessionPO getGeneratorSession(String sessionId);

    void preparePOModification(String sessionId, IElementVersionPO po);

    /**
     * Gives one Boolean per Short sub-generator id passed in.
     */
    Map<Short, Boolean> existsVersionConfigWithMissingSubGeneratorStatePOs(String sessionId, Collection<Short> subGeneratorIds);

    Map<IdSubGenerator, XmSubGeneratorStatePO> findSubGeneratorStatePOsById(String sessionId, Collection<IdSubGenerator> subGeneratorStateIDs);

    Map<Short, Collection<XmSubGeneratorStatePO>> findSubGeneratorStatePOsBySubGenerator(String sessionId, Collection<Short> subGeneratorIDs);

    Map<IdSubGenerator, RebuildAllState> findSubGeneratorStateByIdImmediate(String sessionId, Collection<IdSubGenerator> subGeneratorStateIDs);

    /**
     * Returns a single IdSubGenerator rather than a collection; the long bound has the same type
     * as the schedule that createGeneratorSubConfiguration stores.
     */
    IdSubGenerator setNextEnqueuedSubGeneratorStatePOToProcessing(String sessionId, long maxSchedule);

    List<XmSubGeneratorStatePO> getSubGeneratorStatePOIDsByRebuildAllStates(String sessionId, Collection<RebuildAllState> rebuildAllStates);

    Map<RebuildAllState, Long> getNumSubGeneratorStatePOIDsPerRebuildAllStates(String sessionId, Collection<RebuildAllState> rebuildAllStates);

    /**
     * The outer key is the Short sub-generator id and the inner key the rebuild state, with Long
     * counts as in the flat per-state variant above.
     */
    Map<Short, Map<RebuildAllState, Long>> getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(String sessionId, Collection<RebuildAllState> rebuildAllStates, boolean ignoreUnreferencedBaselines);

    XmSubGeneratorStatePO createGeneratorSubConfiguration(String sessionId, IdSubGenerator id, RebuildAllState rebuildAllState, long schedule, SubGeneratorStateSO subGeneratorStateSO);

    void deleteOrphanedSubGeneratorConfigurations(String sessionId, Collection<Short> deployedSubGeneratorIds);

    Set<IdSubGenerator> getObsoleteChangeLogEntries(String sessionId, Long changeLogEntryId);

    /**
     * Unlike reserveNextMissionsImmediate, it declares no GeneratorObjectsLockedException, so
     * callers need not handle one.
     */
    List<Long> reserveNextCLEsImmediate(String sessionId, int num, String reserverID, IReserveGeneratorObjectListener reserveGeneratorObjectListener);

    XmChangeLogEntryPO findCLEById(String sessionId, long id);

    int getNumUnprocessedCLEsForUser(String sessionId, XmAuthUserGroupOrCirclePO user);

    int getNumUnprocessedCLEsForVersionConfig(String sessionId, long versionConfigId);

    int getNumUnprocessedCLEs(String sessionId);

    Map<XmProcessingState, Long> getNumCLEsPerStateForUser(String sessionId, XmAuthUserGroupOrCirclePO user);

    Map<XmProcessingState, Long> getNumCLEsPerStateForVersionConfig(String sessionId, long versionConfigId);

    Map<XmProcessingState, Long> getNumCLEsPerState(String sessionId);

    int getNumCLEsToComplete(String sessionId);

    int setUnprocessedCLEsObsoleteForSubGenerator(String sessionId, IdSubGenerator rebuildAllTask);

    int resetAllCLEs(String sessionId);

    int resetFailedCLEsImmediate(String sessionId);

    Pair<Integer, Integer> deleteCompletedMissionsAndCLEs(String sessionId);

    void rebuildTablesAndIndices(String sessionId, boolean rebuildCLEs, boolean rebuildMissions);

    int createRelationsFromCLEToMissions(String sessionId, long changeLogEntryID, Collection<Long> missionIDs, boolean flushBefore);

    XmMissionPO createMissionTransient(IActionMetadata actionMetadata, IGeneratorSubject subject, String cause, String causingUser);

    void persistMission(String sessionId, XmMissionPO xmMissionPO);

    void persistModelInconsistency(String sessionId, XmModelInconsistencyPO xmModelInconsistencyPO);

    /**
     * The only method here that declares the checked GeneratorObjectsLockedException, so callers
     * must catch or declare it; its message lists the locking ids.
     */
    List<Long> reserveNextMissionsImmediate(String sessionId, int num, String reserverID, IMissionHashCalculator missionHashCalculator, IReserveGeneratorObjectListener reserveGeneratorObjectListener) throws GeneratorObjectsLockedException;

    XmMissionPO findMissionById(String sessionId, long missionId);

    List<Pair<Long, String>> getEqualOrMoreGeneralNewMissionIDs(String sessionId, XmMissionPO transientMission);

    /**
     * The outer key is the Short sub-generator id and the inner key the processing state, each
     * with a Long count.
     */
    Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForUser(String sessionId, XmAuthUserGroupOrCirclePO user);

    Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForVersionConfig(String sessionId, long versionConfigId);

    Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerState(String sessionId);

    Map<XmProcessingState, Long> getNumMissionsPerStateForSubGenerator(String sessionId, short subGeneratorId);

    int setMissionStateByIdsAndOldStates(String sessionId, Collection<Long> missionIDs, XmProcessingState processingState, Collection<XmProcessingState> oldProcessingStates);

    int setNewMissionsObsolete(String sessionId, short subGeneratorId, Collection<Integer> actionIds, Collection<Long> configOrPickerIds);

    int resetFailedMissionsImmediate(String sessionId);

    /**
     * Each result pairs a generator object's id with its transaction timestamp, as IdAndTime holds
     * them.
     */
    Collection<IdAndTime> getMoreSpecialNewMissionsInfo(String sessionId, long missionId);

    void reinitMissionHashes(String sessionId, long numRequiredHashValues);

    /**
     * Takes the file content as a blob object; storeToXmSharedReadonlyBlobPOImmediate returns that
     * type from a String.
     */
    XmCodeMetaPO findOrCreateCodeMeta(String sessionId, short subGeneratorId, int actionId, IGeneratorSubject owner, String fileName, XmSharedReadonlyBlobPO fileContent, long lastChangeDate);

    /**
     * Refers to both objects by id only: a long for the code meta and an Integer for the blob.
     */
    void replaceCodeMetaBlob(String sessionId, long xmCodeMetaPOID, Integer xmSharedReadonlyBlobPOID);

    int deleteCodeMetaByElement(String sessionId, short subGeneratorId, int actionId, IUntypedGeneratorSubject owner);

    XmSharedReadonlyBlobPO storeToXmSharedReadonlyBlobPOImmediate(String sessionId, String content, IFullNameFetcher fullName) throws RuntimeExceptionWrapperException;

    XmModelInconsistencyPO createModelInconsistencyTransient(IProblemMetadata problemMetadata, IGeneratorSubject owner, String cause, String causingUser, ModelInconsistencySO modelInconsistencySO);

    Map<Long, Long> getAllModelInconsistencyIDsIncludingElementId(String sessionId, int limit, String causingUser);

    int getNumModelInconsistencies(String sessionId, IActionMetadata actionMetadata, String cause);

    List<XmModelInconsistencyPO> getAllModelInconsistencies(String sessionId);

    /**
     * The map variant of getAllModelInconsistencies, keyed by a Long.
     */
    Map<Long, XmModelInconsistencyPO> getAllModelInconsistenciesAsMap(String sessionId);

    Map<Long, XmModelInconsistencyPO> findModelInconsistenciesById(String sessionId, List<Long> modelInconsistencyIDs);

    int deleteModelInconsistencies(String sessionId, IActionMetadata actionMetadata, IUntypedGeneratorSubject owner, String cause);

    /**
     * Takes exactly the same parameters as deleteModelInconsistencies.
     */
    int deleteModelInconsistenciesImmediate(String sessionId, IActionMetadata actionMetadata, IUntypedGeneratorSubject owner, String cause);
}
