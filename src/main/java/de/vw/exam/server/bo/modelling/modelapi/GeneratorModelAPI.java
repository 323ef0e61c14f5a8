/*
 * Exposes the generator's access to the modelling database as a stateless local session bean. Most
 * methods build a fresh helper (AuthChange, GeneratorData or a reserver) bound to the session id
 * they receive and delegate to it, so nothing is kept between calls except the injected
 * SessionContext. Clients start with login, which returns the combined session-and-model id that
 * later calls pass back as sessionId. Methods without a transaction attribute join the caller's
 * transaction as the EJB default, REQUIRES_NEW ones commit on their own, and the four that skip
 * the class interceptor run either outside a transaction or only inside an existing one.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.IMissionHashCalculator;
import de.vw.exam.server.bo.modelling.modelapi.api.IReserveGeneratorObjectListener;
import de.vw.exam.server.bo.modelling.modelapi.api.IUntypedGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.GeneratorObjectsLockedException;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.IdAndTime;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.impl.AbstractGeneratorObjectReserver;
import de.vw.exam.server.bo.modelling.modelapi.impl.ChangeLogEntryReserver;
import de.vw.exam.server.bo.modelling.modelapi.impl.GeneratorData;
import de.vw.exam.server.bo.modelling.modelapi.impl.IGeneratorData;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModel;
import de.vw.exam.server.bo.modelling.modelapi.impl.MissionReserver;
import de.vw.exam.server.bo.modelling.modelapi.impl.Model;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdSubGenerator;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.annotation.ExamExcludeClassInterceptors;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.exception.IncompatibleSchemaVersionException;
import de.vw.exam.server.shared.common.exception.RuntimeExceptionWrapperException;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.server.shared.common.problem.IActionMetadata;
import de.vw.exam.server.shared.common.problem.IProblemMetadata;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Provides an API to access the modelling database for the Generator and its
 * subgenerators.
 */

@Stateless
@Local(GeneratorModelAPILocal.class)
@LocalBean
@EJB(name = "java:global/exam/GeneratorModelAPILocal", beanInterface = GeneratorModelAPILocal.class)
@ExamInterceptors({ CreateCurrentEntityManagerInterceptor.class })
public class GeneratorModelAPI implements GeneratorModelAPILocal {
	// Injected by the container; only storeToXmSharedReadonlyBlobPOImmediate uses it, to mark its
	// own new transaction for rollback.
	@Resource
	private SessionContext sessionContext;

	// ---------------- Project: Authorization ----------------

	@Override
	public String login(final String modelName, final String userName, final String userDomain, final String locale,
			final String clientUuid) {
		// generate random session id and register session in caller context
		final String randomSessionID = AuthChange.createSessionId();
		// The session id and model name must be registered before the next line, because that line
		// reads the combined id back from the same caller context; swapping the two steps would
		// read whatever the context held before.
		CallerContext.setCurrentSessionIdAndModelName(randomSessionID, modelName);

		// get session id with model and create represented auth API
		final String sessionAndModelId = CallerContext.getCurrentSessionIdWithModel();
		// The auth helper is keyed by the combined session-and-model id, not by the bare random
		// id, and the same combined string is what refreshSession, logout and getGeneratorSession
		// later receive.
		final AuthChange userManagement = new AuthChange(sessionAndModelId);

		// The user is resolved by name and domain and its id is read directly, so login expects
		// the user to exist already; the new session is persisted for that user before any schema
		// check runs.
		final XmAuthUserPO user = userManagement.getUserByName(userName, userDomain);
		// create and persist new Session
		userManagement.createSession(locale, clientUuid, user.getId());

		// The schema check comes after the session is created, so a missing schema row or a
		// version mismatch ends login with an exception instead of returning the session id.
		IModel util = new Model();
		final XmSchemaPO schemaPO = util.getSchema();
		// A missing schema row is reported as an internal server error naming the schema entity
		// class.
		if (schemaPO == null)
			throw new ServerInternalErrorException(
					"Missing mandatory Object in Database: " + XmSchemaPO.class.getSimpleName(), null, null);
		String schemaVersion = schemaPO.getSchemaVersion();
		// A null schema version skips the check entirely; otherwise the trimmed value must equal
		// the expected literal exactly, so "5.0.k " passes while "5.0.K" throws
		// IncompatibleSchemaVersionException carrying both the found and the expected version.
		if (schemaVersion != null) {
			schemaVersion = schemaVersion.trim();
			if (!schemaVersion.equals("5.0.k"))
				throw new IncompatibleSchemaVersionException(schemaVersion, "5.0.k");
		}

		// The returned value is the combined session-and-model id, not the bare random id; the
		// other methods here expect it as their sessionId argument.
		return sessionAndModelId;
	}

	// Builds a throwaway auth helper for the given id and lets it refresh the current session;
	// nothing is returned.
	@Override
	public void refreshSession(final String sessionId) {
		final AuthChange userManagement = new AuthChange(sessionId);
		userManagement.refreshCurrentSession();
	}

	// Same pattern as refreshSession, but the helper ends the current session.
	@Override
	public void logout(final String sessionId) {
		final AuthChange userManagement = new AuthChange(sessionId);
		userManagement.logoutCurrentSession();
	}

	// Returns the session entity the auth helper resolves for the given id, as the PO itself
	// rather than a copy made here.
	@Override
	public XmSessionPO getGeneratorSession(final String sessionId) {
		final AuthChange userManagement = new AuthChange(sessionId);
		final XmSessionPO sessionPO = userManagement.getCurrentSession();
		return sessionPO;
	}

	// Delegates to a static helper instead of building a GeneratorData, passing the session id and
	// the element version to be modified.
	@Override
	public void preparePOModification(final String sessionId, final IElementVersionPO po) {
		PreparePOModification.prepare(sessionId, po);
	}

	// ---------------- Project: Generator Data ----------------

	@Override
	public Map<Short, Boolean> existsVersionConfigWithMissingSubGeneratorStatePOs(final String sessionId, final Collection<Short> subGeneratorIds) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.existsVersionConfigWithMissingSubGeneratorStatePOs(subGeneratorIds);
	}

	@Override
	public Map<IdSubGenerator, XmSubGeneratorStatePO> findSubGeneratorStatePOsById(final String sessionId, final Collection<IdSubGenerator> subGeneratorStateIDs) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findSubGeneratorStatePOsById(subGeneratorStateIDs);
	}

	@Override
	public Map<Short, Collection<XmSubGeneratorStatePO>> findSubGeneratorStatePOsBySubGenerator(final String sessionId, final Collection<Short> subGeneratorIDs) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findSubGeneratorStatePOsBySubGenerator(subGeneratorIDs);
	}

	// Runs in a new transaction while the caller's is suspended, so the lookup happens apart from
	// the caller's uncommitted work and its transaction ends when the method returns.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Map<IdSubGenerator, RebuildAllState> findSubGeneratorStateByIdImmediate(final String sessionId,
			final Collection<IdSubGenerator> subGeneratorStateIDs) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findSubGeneratorStateByIdImmediate(subGeneratorStateIDs);
	}

	// Whatever the delegate writes here joins the caller's transaction and commits with it;
	// maxSchedule is passed through unchanged.
	@Override
	public IdSubGenerator setNextEnqueuedSubGeneratorStatePOToProcessing(final String sessionId, long maxSchedule) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.setNextEnqueuedSubGeneratorStatePOToProcessing(maxSchedule);
	}

	// Although named for IDs, the return type is a list of full state POs as produced by the
	// delegate.
	@Override
	public List<XmSubGeneratorStatePO> getSubGeneratorStatePOIDsByRebuildAllStates(final String sessionId,
			final Collection<RebuildAllState> rebuildAllStates) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getSubGeneratorStatePOIDsByRebuildAllStates(rebuildAllStates);
	}

	@Override
	public Map<RebuildAllState, Long> getNumSubGeneratorStatePOIDsPerRebuildAllStates(final String sessionId,
			final Collection<RebuildAllState> rebuildAllStates) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumSubGeneratorStatePOIDsPerRebuildAllState(rebuildAllStates);
	}

	// ignoreUnreferencedBaselines is forwarded unchanged; the result is nested first by a short
	// subgenerator key, then by rebuild state.
	@Override
	public Map<Short, Map<RebuildAllState, Long>> getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(
			final String sessionId, final Collection<RebuildAllState> rebuildAllStates,
			final boolean ignoreUnreferencedBaselines) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(rebuildAllStates, ignoreUnreferencedBaselines);
	}

	// Runs with transactions not supported and without the class interceptor, so a transaction
	// active at the call is suspended and whatever the delegate creates is not enlisted in it.
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@ExamExcludeClassInterceptors
	@Override
	public XmSubGeneratorStatePO createGeneratorSubConfiguration(final String sessionId,
			final IdSubGenerator id, RebuildAllState rebuildAllState, long schedule,
			final SubGeneratorStateSO subGeneratorStateSO) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		// the call is made without the SO
		return generatorData.createGeneratorSubConfiguration(id, rebuildAllState, schedule, null);
	}

	// Passes the ids of deployed subgenerators; the delegate decides which stored configurations
	// count as orphaned relative to that collection.
	@Override
	public void deleteOrphanedSubGeneratorConfigurations(final String sessionId, final Collection<Short> deployedSubGeneratorIds) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		generatorData.deleteOrphanedSubGeneratorConfigurations(deployedSubGeneratorIds);
	}

	@Override
	public Set<IdSubGenerator> getObsoleteChangeLogEntries (final String sessionId, final Long changeLogEntryId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getObsoleteChangeLogEntries(changeLogEntryId);
	}

	// ChangeLogEntry

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<Long> reserveNextCLEsImmediate(final String sessionId, final int num,
			final String reserverID,
			final IReserveGeneratorObjectListener reserveGeneratorObjectListener) {
		// A new reserver is built per call, and REQUIRES_NEW makes the reservation's writes commit
		// as soon as this method returns, independent of the caller's transaction.
		final ChangeLogEntryReserver changeLogEntryReserver = new ChangeLogEntryReserver(sessionId);
		try {
			return changeLogEntryReserver.reserveNextGeneratorObjects(num, reserverID,
					reserveGeneratorObjectListener);
		} catch (final GeneratorObjectsLockedException e) {
			// The lock exception is rethrown unchecked, so this method declares nothing, unlike
			// reserveNextMissionsImmediate; as an unchecked exception from a bean method it also
			// makes the container roll back the new transaction.
			throw new RuntimeException(
					"Internal Error. ChangeLogEntries must not be locked by a " + AbstractGeneratorObjectReserver.class.getSimpleName(),
					e);
		} // END try
	}

	@Override
	public XmChangeLogEntryPO findCLEById(final String sessionId, final long id) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findCLEById(id);
	}

	// This and the following counting methods differ only in scope: a user or circle, a version
	// configuration id, or all entries, each through its own GeneratorData.
	@Override
	public int getNumUnprocessedCLEsForUser(final String sessionId, final XmAuthUserGroupOrCirclePO user) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumUnprocessedCLEsForUser(user);
	}

	@Override
	public int getNumUnprocessedCLEsForVersionConfig(final String sessionId,
			final long versionConfigId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumUnprocessedCLEsForVersionConfig(versionConfigId);
	}

	@Override
	public int getNumUnprocessedCLEs(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumUnprocessedCLEs();
	}

	@Override
	public Map<XmProcessingState, Long> getNumCLEsPerStateForUser(final String sessionId, final XmAuthUserGroupOrCirclePO user) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumCLEsPerStateForUser(user);
	}

	@Override
	public Map<XmProcessingState, Long> getNumCLEsPerStateForVersionConfig(final String sessionId, final long versionConfigId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumCLEsPerStateForVersionConfig(versionConfigId);
	}

	@Override
	public Map<XmProcessingState, Long> getNumCLEsPerState(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumCLEsPerState();
	}

	@Override
	public int getNumCLEsToComplete(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumCLEsToComplete();
	}

	// The subgenerator id parameter is named rebuildAllTask here and forwarded to the delegate's
	// longer-named method; the int result comes straight from the delegate.
	@Override
	public int setUnprocessedCLEsObsoleteForSubGenerator(final String sessionId,
			final IdSubGenerator rebuildAllTask) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.setUnprocessedChangeLogEntriesObsoleteForSubGenerator(rebuildAllTask);
	}

	// Unlike resetFailedCLEsImmediate, this reset joins the caller's transaction and is undone if
	// that transaction rolls back.
	@Override
	public int resetAllCLEs(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.resetAllCLEs();
	}

	// Calls resetFailedCLEs in a new transaction, so the reset commits even if the caller's
	// transaction later fails.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public int resetFailedCLEsImmediate(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.resetFailedCLEs();
	}

	// The pair holds two int results from one delegate call; which count belongs to missions and
	// which to entries is decided by the delegate.
	@Override
	public Pair<Integer, Integer> deleteCompletedMissionsAndCLEs(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.deleteCompletedMissionsAndCLEs();
	}

	// Both flags go to the delegate unchanged; passing false for both still makes the call.
	@Override
	public void rebuildTablesAndIndices(final String sessionId, final boolean rebuildCLEs,
			final boolean rebuildMissions) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		generatorData.rebuildTablesAndIndices(rebuildCLEs, rebuildMissions);
	}

	/**
	 * Annotation:
	 * 
	 * - this method can only be invoked within an existing transaction
	 * (TxMANDATORY)
	 * 
	 * - it must not flush any dirty enity instances (use the flushBefore
	 * parameter)
	 * 
	 * - @ExamExcludeClassInterceptors avoids the CreateCurrentEntityManagerInterceptor
	 * 
	 */
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	@ExamExcludeClassInterceptors
	@Override
	public int createRelationsFromCLEToMissions(final String sessionId,
			final long changeLogEntryID, final Collection<Long> missionIDs,
			final boolean flushBefore) {
		// Relations are created in the caller's transaction, so they commit or roll back with the
		// entry and missions that transaction already holds; the int result is passed through
		// unchanged.
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.createRelationsFromCLEToMissions(changeLogEntryID, missionIDs, flushBefore);
	}

	// Mission

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@ExamExcludeClassInterceptors
	@Override
	public XmMissionPO createMissionTransient(final IActionMetadata actionMetadata,
			final IGeneratorSubject subject, final String cause, final String causingUser) {
		// The helper gets a null session id and nothing is persisted; the returned mission can
		// later be passed with a real session id to getEqualOrMoreGeneralNewMissionIDs or
		// persistMission.
		final IGeneratorData generatorData = new GeneratorData(null);
		return generatorData.createMissionTransient(actionMetadata, subject, cause, causingUser);
	}

	// Persists a mission built by createMissionTransient within the caller's transaction.
	@Override
	public void persistMission(final String sessionId, final XmMissionPO xmMissionPO) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		generatorData.persistMission(xmMissionPO);
	}

	// Counterpart of persistMission for inconsistencies built by
	// createModelInconsistencyTransient.
	@Override
	public void persistModelInconsistency(final String sessionId, final XmModelInconsistencyPO xmModelInconsistencyPO) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		generatorData.persistModelInconsistency(xmModelInconsistencyPO);
	}

	// Unlike reserveNextCLEsImmediate, the lock exception is declared and reaches the caller
	// unchanged; the reserver also receives a hash calculator, which the change log entry reserver
	// does not take.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<Long> reserveNextMissionsImmediate(final String sessionId, final int num,
			final String reserverID, final IMissionHashCalculator missionHashCalculator,
			final IReserveGeneratorObjectListener reserveGeneratorObjectListener)
					throws GeneratorObjectsLockedException {
		// One reserver per call, so the calculator passed in applies only to this reservation.
		final MissionReserver missonReserver = new MissionReserver(sessionId, missionHashCalculator);
		return missonReserver.reserveNextGeneratorObjects(num, reserverID,
				reserveGeneratorObjectListener);
	}

	@Override
	public XmMissionPO findMissionById(final String sessionId, final long missionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findMissionById(missionId);
	}

	// The mission argument may be one from createMissionTransient that is not yet persisted; the
	// delegate returns pairs of a mission id and a string.
	@Override
	public List<Pair<Long, String>> getEqualOrMoreGeneralNewMissionIDs(final String sessionId,
			final XmMissionPO transientMission) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getEqualOrMoreGeneralNewMissionIds(transientMission);
	}

	// Counts are nested by a short key first, then by processing state;
	// getNumMissionsPerStateForSubGenerator below returns only such an inner map for one short id.
	@Override
	public Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForUser(
			final String sessionId, final XmAuthUserGroupOrCirclePO user) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumMissionsPerStateForUser(user);
	}

	@Override
	public Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForVersionConfig(
			final String sessionId, final long versionConfigId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumMissionsPerStateForVersionConfig(versionConfigId);
	}

	@Override
	public Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerState(
			final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumMissionsPerState();
	}

	@Override
	public Map<XmProcessingState, Long> getNumMissionsPerStateForSubGenerator(
			final String sessionId, final short subGeneratorId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumMissionsPerStateForSubGenerator(subGeneratorId);
	}

	// Passes the target state together with the states a mission must currently have; the
	// delegate's int result is returned unchanged.
	@Override
	public int setMissionStateByIdsAndOldStates(final String sessionId,
			final Collection<Long> missionIDs, final XmProcessingState processingState,
			final Collection<XmProcessingState> oldProcessingStates) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.setMissionStateByIdsAndOldStates(missionIDs, processingState,
				oldProcessingStates);
	}

	@Override
	public int setNewMissionsObsolete(final String sessionId, final short subGeneratorId,
			final Collection<Integer> actionIds, final Collection<Long> configOrPickerIds) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.setNewMissionsObsolete(subGeneratorId, actionIds, configOrPickerIds);
	}

	// Runs in a new transaction, so failed missions are reset and committed independently of the
	// caller.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public int resetFailedMissionsImmediate(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.resetFailedMissions();
	}

	@Override
	public Collection<IdAndTime> getMoreSpecialNewMissionsInfo(final String sessionId, final long missionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getMoreSpecialNewMissionsInfo(missionId);
	}

	// REQUIRES_NEW although the name lacks the Immediate suffix, so the hash reinitialisation
	// commits apart from the caller's transaction.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void reinitMissionHashes(final String sessionId, final long numRequiredHashValues) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		generatorData.reinitMissionHashes(numRequiredHashValues);
	}

	// Code Meta

	@Override
	public XmCodeMetaPO findOrCreateCodeMeta(final String sessionId, final short subGeneratorId,
			final int actionId, final IGeneratorSubject owner, final String fileName,
			final XmSharedReadonlyBlobPO fileContent, final long lastChangeDate) {
		// Both the lookup and a possible creation run in the caller's transaction; the blob PO and
		// lastChangeDate are forwarded unchanged.
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findOrCreateCodeMeta(subGeneratorId, actionId, owner, fileName,
				fileContent, lastChangeDate);
	}

	// The blob id is a boxed Integer and is forwarded as given, while the code meta id is a
	// primitive long.
	@Override
	public void replaceCodeMetaBlob(final String sessionId, final long xmCodeMetaPOID,
			final Integer xmSharedReadonlyBlobPOID) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		generatorData.replaceCodeMetaBlob(xmCodeMetaPOID, xmSharedReadonlyBlobPOID);
	}

	// Takes an IUntypedGeneratorSubject owner, whereas findOrCreateCodeMeta takes an
	// IGeneratorSubject; the int result comes from the delegate.
	@Override
	public int deleteCodeMetaByElement(String sessionId, short subGeneratorId, int actionId, IUntypedGeneratorSubject owner) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.deleteCodeMetaByElement(subGeneratorId, actionId, owner);
	}

	// Code

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public XmSharedReadonlyBlobPO storeToXmSharedReadonlyBlobPOImmediate(final String sessionId,
			final String content, final IFullNameFetcher fullName)
			throws RuntimeExceptionWrapperException {
		// The helper is created inside the try, so a runtime failure in its constructor is handled
		// the same way as one from the store call.
		try {
			final IGeneratorData generatorData = new GeneratorData(sessionId);
			return generatorData.storeToXmSharedReadonlyBlobPO(content, fullName);
		} catch (final RuntimeException e) {
			// The new transaction is marked for rollback before wrapping, so nothing from the
			// failed store commits regardless of how the container treats the wrapper exception
			// type.
			sessionContext.setRollbackOnly();
			// The original runtime exception becomes the cause of the wrapper, so callers receive
			// it only through the declared wrapper type.
			throw new RuntimeExceptionWrapperException(e);
		}
	}

	// Model Inconsistency

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@ExamExcludeClassInterceptors
	@Override
	public XmModelInconsistencyPO createModelInconsistencyTransient(final IProblemMetadata problemMetadata,
			final IGeneratorSubject owner, final String cause, final String causingUser, final ModelInconsistencySO modelInconsistencySO) {
		// Like createMissionTransient, runs outside any transaction with a null session id and
		// returns an unpersisted object; unlike it, the extra SO argument is forwarded to the
		// delegate.
		final IGeneratorData generatorData = new GeneratorData(null);
		final XmModelInconsistencyPO modelInconsistency = generatorData.createModelInconsistencyTransient(problemMetadata, owner, cause, causingUser, modelInconsistencySO);
		return modelInconsistency;
	}

	@Override
	public Map<Long, Long> getAllModelInconsistencyIDsIncludingElementId(final String sessionId, final int limit, final String causingUser) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getAllModelInconsistencyIDsIncludingElementId(limit, causingUser);
	}

	@Override
	public int getNumModelInconsistencies(
			final String sessionId,
			final IActionMetadata actionMetadata,
			final String cause) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getNumModelInconsistencies(actionMetadata, cause);
	}

	@Override
	public List<XmModelInconsistencyPO> getAllModelInconsistencies(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getAllModelInconsistencies();
	}

	@Override
	public Map<Long, XmModelInconsistencyPO> getAllModelInconsistenciesAsMap(final String sessionId) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.getAllModelInconsistenciesAsMap();
	}

	// Takes a List of ids rather than a Collection and returns the delegate's map keyed by Long.
	@Override
	public Map<Long, XmModelInconsistencyPO> findModelInconsistenciesById(final String sessionId, final List<Long> modelInconsistencyIDs) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.findModelInconsistenciesById(modelInconsistencyIDs);
	}

	// Deletion joins the caller's transaction and is undone if it rolls back;
	// deleteModelInconsistenciesImmediate below makes the same delegate call in its own
	// transaction.
	@Override
	public int deleteModelInconsistencies(
			final String sessionId,
			final IActionMetadata actionMetadata,
			final IUntypedGeneratorSubject owner,
			final String cause) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.deleteModelInconsistencies(actionMetadata, owner, cause);
	}

	// Same call as deleteModelInconsistencies, but REQUIRES_NEW commits the deletion when this
	// method returns, even if the caller's transaction later rolls back.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public int deleteModelInconsistenciesImmediate(final String sessionId, final IActionMetadata actionMetadata,
			final IUntypedGeneratorSubject owner, final String cause) {
		final IGeneratorData generatorData = new GeneratorData(sessionId);
		return generatorData.deleteModelInconsistencies(actionMetadata, owner, cause);
	}
}
