/*
 * Plugs mission handling into the generic generator-object reserver: the constructor hands the
 * superclass the named query for users with unprocessed missions, the native per-user mission
 * query and the entity class. Before missions are claimed, checkGeneratorObjectsLocked takes row
 * locks on the candidates' hash rows in ascending hash order. It then looks for missions in
 * PROCESSING state that are equal, more general or more special. On a hit it pushes that mission's
 * transaction timestamp forward and throws. State changes go through GeneratorData, and one static
 * map of per-user iterators is shared by every instance.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.IMissionHashCalculator;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.GeneratorObjectsLockedException;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.design.po.dao.generatordata.XmMissionPODao;
import de.vw.exam.server.data.design.po.devel.ENativeGeneratorQueries;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Query;

/**
 * Reserves a mission for an user.
 * 
 */
public class MissionReserver extends AbstractGeneratorObjectReserver<XmMissionPO> {

    /**
     * If a collision occurs while reserving missions, then the transactionTimestamp is altered to
     * such an extent, that particular missions are no longer reserved. The following constants specify the range in ms.
     */
    private static final long MISSION_DEFERRAL_OFFSET = 30 * 1000;
    /**
     * Upper bound of the random part of the deferral, so a collision moves the timestamp by 30000
     * to 90000 ms; Math.round(Math.random() * 60000) yields 0 to 60000, e.g. a random value of 0.5
     * gives 30000 + 30000 = 60000.
     */
    private static final long MAX_MISSION_DEFERRAL = 60 * 1000;

    /**
     * Static, so all MissionReserver instances in the process, whatever their session, see the
     * same map; each value is a ByRef holder around an iterator of strings, keyed by a string.
     */
    private static ConcurrentHashMap<String, ByRef<Iterator<String>>> userIterators = new ConcurrentHashMap<String, ByRef<Iterator<String>>>();

    private IMissionHashCalculator missionHashCalculator;

    /**
     * Constructor
     * 
     * @param sessionID
     *            current SessionId
     * @param missionHashCalculator
     */
    public MissionReserver(final String sessionID, final IMissionHashCalculator missionHashCalculator) {
        // The superclass gets the named query listing users with unprocessed missions, the native
        // query for one user's missions and the entity class it loads.
        super(sessionID, "XmMissionPO.getUsersHavingUnprocessedMissions", ENativeGeneratorQueries.XMMISSIONPO_GET_OF_USER, XmMissionPO.class);
        this.missionHashCalculator = missionHashCalculator;
    }

    /**
     * Throws GeneratorObjectsLockedException when any given mission collides with one already in
     * PROCESSING state. The hash rows are locked before the collision queries run, so two sessions
     * checking overlapping missions are serialized on those rows rather than both passing the
     * check.
     */
    @Override
    protected final void checkGeneratorObjectsLocked(List<Long> generatorObjectIds) throws GeneratorObjectsLockedException {
        
        final XmMissionPODao dao = new XmMissionPODao();
        final Map<Long,XmMissionPO> missions = dao.get(em, generatorObjectIds);
        
        final List<Long> generalMissionHashes = new ArrayList<Long>(generatorObjectIds.size());
        for (Long missionId : generatorObjectIds) {
            XmMissionPO mission = missions.get(missionId);
            // Several missions may map to the same lock hash; duplicates stay in the list and are
            // simply bound twice to the query.
            long generalMissionHash = missionHashCalculator.getMissionLockHash(mission);
            generalMissionHashes.add(generalMissionHash);
        }
        // sorted so that the hash rows are always locked in ascending order
        Collections.sort(generalMissionHashes);
        
        // Checked after hashing but before any row is locked, so a missing hash table fails with
        // IllegalStateException, not as a lock collision.
        if (!missionHashCalculator.isInitialized(ModelAndSessionId.getModelName(sessionId))) {
            throw new IllegalStateException("Tried to reserve Missions, while MissionHash table not initialized for model " +
                                            ModelAndSessionId.getModelName(sessionId));
        }
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));

        // the select for update is performed first to lock the relevant mission hash entries
        final String selectHashForUpdateQuery = ENativeGeneratorQueries.XMMISSIONHASH_SELECT_HASH_FOR_UPDATE.get(dbKind);
        Query query = em.createNativeQuery(selectHashForUpdateQuery);
        query.setParameter("hash", generalMissionHashes);
        // The result is discarded; the query runs only to take row locks, which a select for
        // update holds until the surrounding transaction ends.
        query.getResultList();

        // now we check for every mission whether equal, more general or more special missions are being processed
        
        for (Long missionId : generatorObjectIds) {
            XmMissionPO mission = missions.get(missionId);
            // A mission with an empty cause is matched against equal or more special missions; one
            // with a cause is matched against equal or more general ones and also binds the cause.
            if (StringUtil.isEmpty(mission.getCause())) {
                query = em.createNamedQuery("XmMissionPO.equalOrMoreSpecial");
            } else {
                query = em.createNamedQuery("XmMissionPO.equalOrMoreGeneral");
                query.setParameter("cause", mission.getCause());
            }
            query.setParameter("subGeneratorId", mission.getSubGeneratorId());
            query.setParameter("actionId", mission.getActionId());
            query.setParameter("configOrPickerId", IdUtil.asPO(mission.getConfigOrPickerId()));
            query.setParameter("elementId", IdUtil.asPO(mission.getElementId()));
            query.setParameter("branchId", IdUtilBranch.asPO(mission.getBranchId()));
            query.setParameter("versionId", IdUtilBranch.asPO(mission.getVersionId()));
            // The state is compared as a single character, the first character of the PROCESSING
            // literal.
            query.setParameter("processingStateLiteral", XmProcessingState.PROCESSING.getLiteral().charAt(0));
            
            List<Long> collidingMissionIDs = query.getResultList();

            // The first colliding mission ends the loop: only its timestamp is deferred and later
            // missions are not checked. Example: timestamp 1000000 and a random value of 0.25 give
            // 1000000 + 30000 + 15000 = 1045000.
            if (collidingMissionIDs.size() > 0) {
                // add transactionTimestamp deferral to operate on another subset
                mission.setTransactionTimestamp(
                        mission.getTransactionTimestamp() + MISSION_DEFERRAL_OFFSET
                                + Math.round(Math.random() * MAX_MISSION_DEFERRAL));
                throw new GeneratorObjectsLockedException("Mission", collidingMissionIDs);
            }
        }
    }

    @Override
    protected int setGeneratorObjectStateByIds(XmProcessingState newState, Collection<Long> generatorObjectIds) {
        // A fresh GeneratorData is built per call; null is passed for the old states and the
        // method returns the count reported by setMissionStateByIdsAndOldStates.
        IGeneratorData generatorData = new GeneratorData(sessionId);
        return generatorData.setMissionStateByIdsAndOldStates(generatorObjectIds, newState, null);
    }

    @Override
    protected ConcurrentHashMap<String, ByRef<Iterator<String>>> getUserIterator() {
        // Hands out the static map, so per-user iterators are shared across every reserver.
        return userIterators;
    }

}
