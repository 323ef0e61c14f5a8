/*
 * Exercises the generator side of the model API through its local bean. Before every test the
 * model is reset, the bean is looked up from the embedded container and a fresh admin session is
 * opened. Each test seeds tables with plain SQL through ContainerSupport, drives the bean with the
 * session string the login returned, and checks results both through the bean and by reading rows
 * back. The tests cover sessions, sub-generator states, change log entries, missions and their
 * lock hashes, model inconsistencies, and code metas with their shared blobs.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.server.bo.modelling.modelapi.api.IGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.IMissionHashCalculator;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.GeneratorObjectsLockedException;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.IdAndTime;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdSubGenerator;
import de.vw.exam.server.data.design.po.types.XmActionScope;
import de.vw.exam.server.data.design.po.types.XmCodeMetaKind;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.IncompatibleSchemaVersionException;
import de.vw.exam.server.shared.common.problem.IActionMetadata;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.TransactionManager;

import org.apache.openejb.OpenEJB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GeneratorModelAPITest {
    /**
     * Local view of the generator bean, looked up from JNDI again before each test.
     */
    private GeneratorModelAPILocal gen;
    /**
     * Session key from the login in setUp, passed as the first argument to most bean calls; it
     * ends with "@" plus the model name, as the session test checks.
     */
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        // Resetting first puts the tables back to the fixture state, so rows one test inserts or
        // changes do not reach the next test's counts.
        resetModel();
        gen = lookup("java:global/exam/GeneratorModelAPILocal");
        // Logs in as admin with locale de for client-1; that client's XmSession row is the one the
        // other tests treat as their own.
        session = gen.login(MODEL, "admin", "exam", "de", "client-1");
    }

    @Test
    void sessionsAreOpenedRefreshedAndClosed() throws Exception {
        // A second login for another client gives a distinct session with its own locale, so the
        // checks below can tell the two apart.
        String other = gen.login(MODEL, "admin", "exam", "en", "client-2");
        assertTrue(session.endsWith("@" + MODEL), session);
        assertNotEquals(session, other);
        assertEquals(1L, gen.getGeneratorSession(session).getUserId());
        assertEquals("en", gen.getGeneratorSession(other).getLocale());

        // With every refreshedTime cleared, the checks below show that a refresh writes only the
        // caller's row: client-2's stays null while client-1's is set.
        sql("UPDATE XmSession SET refreshedTime=NULL");
        gen.refreshSession(session);
        assertEquals(List.of("null"), rows("SELECT refreshedTime FROM XmSession WHERE clientUuid='client-2'"));
        assertNotNull(gen.getGeneratorSession(session).getRefreshedTime());

        // Logout deletes only the caller's session row, and client-2's session is still used
        // afterwards.
        gen.logout(session);
        assertEquals(List.of("client-2"), rows("SELECT clientUuid FROM XmSession"));

        XmElementVersionPO po = new XmElementVersionPO();
        po.setName("old");
        // Preparing the PO through the open session turns on change recording, so the value set
        // before the call is kept as the old value once the name changes.
        gen.preparePOModification(other, po);
        po.setName("new");
        assertTrue(po.isRecording());
        assertEquals("old", po.getOldValue(XmElementVersionPO.FEATURE_NAME));
    }

    @Test
    void loginRefusesAnotherSchemaVersion() throws Exception {
        // A schema version other than the expected one makes login fail. The finally block writes
        // the value back even when an assertion fails, because the schema row is shared with the
        // other tests.
        sql("UPDATE XmSchema SET schemaVersion='4.9.a'");
        try {
            assertThrows(IncompatibleSchemaVersionException.class,
                    () -> gen.login(MODEL, "admin", "exam", "de", "client-3"));
            // the session the failed login created is rolled back
            assertEquals(List.of("client-1"), rows("SELECT clientUuid FROM XmSession"));
        } finally {
            sql("UPDATE XmSchema SET schemaVersion='5.0.k'");
        }
    }

    @Test
    void subGeneratorStatesAreLookedUpCountedAndProcessed() throws Exception {
        // Schedules are set relative to now: two due states of sub-generator 1 at now-2000 and
        // now-1000, one of sub-generator 2 at 0, and the picker state far ahead at now+100000.
        long now = System.currentTimeMillis();
        sql("INSERT INTO XmVersionConfig (id) VALUES (500), (501)",
                "INSERT INTO XmGenSubState (subGeneratorId, configOrPickerId, actionScope, rebuildAll, schedule) VALUES"
                        + " (1, 500, 'C', 'R', " + (now - 2000) + "), (1, 501, 'C', 'R', " + (now - 1000) + "),"
                        + " (2, 500, 'C', 'N', 0), (2, 900, 'P', 'R', " + (now + 100000) + ")");
        // Key of the oldest due state; the picker key below is the only VERSION_PICKER state
        // seeded.
        IdSubGenerator first = new IdSubGenerator((short) 1, 500, XmActionScope.VERSION_CONFIG);
        IdSubGenerator picker = new IdSubGenerator((short) 2, 900, XmActionScope.VERSION_PICKER);

        XmSubGeneratorStatePO created = gen.createGeneratorSubConfiguration(session,
                new IdSubGenerator((short) 3, 501, XmActionScope.VERSION_CONFIG), RebuildAllState.REQUIRED, now, null);
        assertEquals(RebuildAllState.REQUIRED, created.getRebuildAllStatus());
        // Sub-generator 1 has states for both configs 500 and 501, so nothing is missing and it
        // maps to false; sub-generator 2 has a state only for 500, so it maps to true.
        assertEquals(Map.of((short) 1, false, (short) 2, true),
                gen.existsVersionConfigWithMissingSubGeneratorStatePOs(session, List.of((short) 2, (short) 1)));
        assertEquals(Set.of(first, picker), gen.findSubGeneratorStatePOsById(session, List.of(first, picker)).keySet());
        assertEquals(2, gen.findSubGeneratorStatePOsBySubGenerator(session, List.of((short) 1)).get((short) 1).size());
        assertEquals(Map.of(picker, RebuildAllState.REQUIRED),
                gen.findSubGeneratorStateByIdImmediate(session, List.of(picker)));

        // the due states are processed in the order of their schedule, the later one not yet
        assertEquals(first, gen.setNextEnqueuedSubGeneratorStatePOToProcessing(session, now));
        assertEquals(new IdSubGenerator((short) 1, 501, XmActionScope.VERSION_CONFIG),
                gen.setNextEnqueuedSubGeneratorStatePOToProcessing(session, now));
        // A third call with the same time finds no further due state and returns null instead of
        // throwing.
        assertEquals(null, gen.setNextEnqueuedSubGeneratorStatePOToProcessing(session, now));

        List<RebuildAllState> states = List.of(RebuildAllState.PROCESSING, RebuildAllState.REQUIRED);
        // The two states just set to processing are the only ones in that state.
        assertEquals(2, gen.getSubGeneratorStatePOIDsByRebuildAllStates(session, List.of(RebuildAllState.PROCESSING))
                .size());
        // Both states handed in appear as keys: two processing and one required.
        assertEquals(Map.of(RebuildAllState.PROCESSING, 2L, RebuildAllState.REQUIRED, 1L),
                gen.getNumSubGeneratorStatePOIDsPerRebuildAllStates(session, states));
        // With the flag false the counts are also grouped by sub-generator: sub-generator 1 holds
        // the two processing states and sub-generator 2 the required picker state.
        assertEquals(Map.of((short) 1, Map.of(RebuildAllState.PROCESSING, 2L), (short) 2,
                Map.of(RebuildAllState.REQUIRED, 1L)),
                gen.getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(session, states, false));
        // the picker's state is no configuration's
        assertEquals(Map.of((short) 1, Map.of(RebuildAllState.PROCESSING, 2L)),
                gen.getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(session, states, true));

        // Only sub-generator 1 is named, so the states of every other sub-generator are removed
        // and just its two rows remain.
        gen.deleteOrphanedSubGeneratorConfigurations(session, List.of((short) 1));
        assertEquals(List.of("1", "1"), rows("SELECT subGeneratorId FROM XmGenSubState"));
    }

    @Test
    void changeLogEntriesAreCountedReservedResetAndDeleted() throws Exception {
        // The config line ties version config 500 to picker 600, and the picker holds element 10,
        // so only entry 1 counts for config 500. The seeded entries cover every status: 1 and 2
        // are N, 3 is O, 4 is P, 5 is F, and 6 and 7 are D. Entries 3 and 7 belong to another
        // user.
        sql("INSERT INTO XmVersionConfig (id) VALUES (500)",
                "INSERT INTO XmVersionPicker (id, pickerKind, targetBranchId, lastWriteDate, lockv) VALUES (600, 'N', 1, 0, 0)",
                "INSERT INTO XmVersionConfigLine (id, configId, pickerId, writable) VALUES (1, 500, 600, true)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId, isDeleted)"
                        + " VALUES (600, 10, 1, 1, NULL)",
                "INSERT INTO XmChangeLogEntry (id, elementId, branchId, versionId, causingUser, status, changeKind,"
                        + " transactionTimestamp) VALUES (1, 10, 1, 1, 'exam\\admin', 'N', 0, 1),"
                        + " (2, 11, 1, 1, 'exam\\admin', 'N', 0, 2), (3, 12, 1, 1, 'other', 'O', 0, 3),"
                        + " (4, 13, 1, 1, 'exam\\admin', 'P', 0, 4), (5, 13, 1, 1, 'exam\\admin', 'F', 0, 5),"
                        + " (6, 13, 1, 1, 'exam\\admin', 'D', 0, 6), (7, 13, 1, 1, 'other', 'D', 0, 7)");
        // The user is given by name and domain, while the entries store it as domain, backslash,
        // name, so admin's entries are 1, 2, 4, 5 and 6.
        XmAuthUserPO admin = new XmAuthUserPO();
        admin.setName("admin");
        admin.setDomain("exam");

        // The letters map to states as the counts show: the two N entries give NEW 2, O gives
        // OBSOLETE, P gives PROCESSING, F gives FAILED, and the two D entries give PROCESSED.
        assertEquals(counts(2, 1, 1, 1, 2), gen.getNumCLEsPerState(session));
        // Admin owns no obsolete entry and only one of the two processed ones, hence (2, 0, 1, 1,
        // 1).
        assertEquals(counts(2, 0, 1, 1, 1), gen.getNumCLEsPerStateForUser(session, admin));
        assertEquals(counts(1, 0, 0, 0, 0), gen.getNumCLEsPerStateForVersionConfig(session, 500));
        // Here unprocessed means NEW or OBSOLETE: 2 + 1 = 3 overall, while admin has only the two
        // NEW entries.
        assertEquals(3, gen.getNumUnprocessedCLEs(session));
        assertEquals(2, gen.getNumUnprocessedCLEsForUser(session, admin));
        assertEquals(1, gen.getNumUnprocessedCLEsForVersionConfig(session, 500));
        assertEquals(4, gen.getNumCLEsToComplete(session));
        assertEquals(XmProcessingState.FAILED, gen.findCLEById(session, 5).getStatus());

        int[] reserved = new int[1];
        // There is room for five, but only the three unprocessed entries 1, 2 and 3 are reserved.
        // The callback receives their count, and the three join entry 4 in status P.
        List<Long> ids = gen.reserveNextCLEsImmediate(session, 5, "reserver", count -> reserved[0] = count);
        assertEquals(Set.of(1L, 2L, 3L), Set.copyOf(ids));
        assertEquals(3, reserved[0]);
        assertEquals(List.of("1", "2", "3", "4"), rows("SELECT id FROM XmChangeLogEntry WHERE status='P' ORDER BY id"));

        // Entry 5 is the only failed entry, so exactly one is reset.
        assertEquals(1, gen.resetFailedCLEsImmediate(session));
        assertEquals(4, gen.resetAllCLEs(session));
        IdSubGenerator task = new IdSubGenerator((short) 1, 500, XmActionScope.VERSION_CONFIG);
        // After both resets, five entries count as unprocessed for the task and are set obsolete.
        // The repeated call finds none left, so it returns 0.
        assertEquals(5, gen.setUnprocessedCLEsObsoleteForSubGenerator(session, task));
        assertEquals(0, gen.setUnprocessedCLEsObsoleteForSubGenerator(session, task));
        // The task just marked comes back as the only sub-generator key with obsolete entries.
        assertEquals(Set.of(task), gen.getObsoleteChangeLogEntries(session, 1L));

        // resetting deleted the missions that no entry caused; these two are caused within the
        // caller's transaction
        sql("INSERT INTO XmGenMission (id, subGeneratorId, actionId, configOrPickerId, elementId, branchId, versionId,"
                + " causingUser, status, transactionTimestamp) VALUES (100, 1, 1, 0, 10, 1, 1, 'other', 'D', 0),"
                + " (101, 1, 1, 0, 11, 1, 1, 'other', 'N', 0)");
        // The relation call runs in a transaction the test begins itself. The commit sits in
        // finally so the transaction ends even if the call throws.
        TransactionManager tx = OpenEJB.getTransactionManager();
        tx.begin();
        int related;
        try {
            related = gen.createRelationsFromCLEToMissions(session, 6, List.of(100L, 101L), false);
        } finally {
            tx.commit();
        }
        // Missions 100 and 101 each get a relation to entry 6.
        assertEquals(2, related);
        // One mission and one entry are deleted. Afterwards entry 6 is the only processed entry
        // left, and it keeps its relation to mission 101, which is not completed.
        assertEquals(new Pair<>(1, 1), gen.deleteCompletedMissionsAndCLEs(session));
        assertEquals(List.of("6"), rows("SELECT id FROM XmChangeLogEntry WHERE status='D'"));
        assertEquals(List.of("6,101"), rows("SELECT changeLogEntryId, missionId FROM XmRelChange2Mission"));

        // With nothing to rebuild, the call only logs that, and the check reads the message from
        // the captured log.
        gen.rebuildTablesAndIndices(session, true, true);
        assertTrue(ContainerSupport.messages("No need to rebuild generator indexes").size() > 0);
    }

    /**
     * Builds the per-state count map from a fixed argument order, so each assertion reads as
     * created, obsolete, processing, failed, processed.
     */
    private static Map<XmProcessingState, Long> counts(long created, long obsolete, long processing, long failed,
            long processed) {
        return Map.of(XmProcessingState.NEW, created, XmProcessingState.OBSOLETE, obsolete,
                XmProcessingState.PROCESSING, processing, XmProcessingState.FAILED, failed,
                XmProcessingState.PROCESSED, processed);
    }

    @Test
    void missionsAreCreatedReservedAndCounted() throws Exception {
        // Ties config 500 to picker 600, so a mission whose subject carries picker 600 counts for
        // config 500.
        sql("INSERT INTO XmVersionConfigLine (id, configId, pickerId, writable) VALUES (1, 500, 600, true)");
        IActionMetadata action = GeneratorFixture.action(4, 7);
        IGeneratorSubject element = GeneratorFixture.subject(10, 1, 2, 0, ElementKind.PACKAGE);
        // A transient mission starts as NEW; with a null cause it is the more general of the two
        // missions on element 10.
        XmMissionPO general = gen.createMissionTransient(action, element, null, "exam\\admin");
        assertEquals(XmProcessingState.NEW, general.getStatus());
        gen.persistMission(session, general);
        XmMissionPO special = gen.createMissionTransient(action, element, "cause", "exam\\admin");
        gen.persistMission(session, special);
        XmMissionPO forPicker = gen.createMissionTransient(action,
                GeneratorFixture.subject(20, 0, 0, 600, ElementKind.VERSION_PICKER), null, "other");
        gen.persistMission(session, forPicker);
        assertEquals("cause", gen.findMissionById(session, special.getId()).getCause());

        XmMissionPO probe = gen.createMissionTransient(action, element, "cause", "other");
        Set<Long> equalOrMoreGeneral = new HashSet<>();
        // The probe has a cause and another user, yet both element missions match: the one without
        // a cause is more general and the one with the same cause is equal. The picker mission has
        // another subject and is left out.
        gen.getEqualOrMoreGeneralNewMissionIDs(session, probe).forEach(p -> equalOrMoreGeneral.add(p.t1));
        assertEquals(Set.of(general.getId(), special.getId()), equalOrMoreGeneral);
        // Starting from the general mission, the only more special new mission is the one with a
        // cause.
        assertEquals(List.of(special.getId()), gen.getMoreSpecialNewMissionsInfo(session, general.getId()).stream()
                .map(IdAndTime::getId).collect(Collectors.toList()));

        XmAuthUserPO admin = new XmAuthUserPO();
        admin.setName("admin");
        admin.setDomain("exam");
        // Counts are grouped by 4, the first number given to the fixture action, and then by
        // state: all three missions are new, two of them are admin's, and one reaches config 500
        // through picker 600.
        assertEquals(Map.of((short) 4, Map.of(XmProcessingState.NEW, 3L)), gen.getNumMissionsPerState(session));
        assertEquals(Map.of((short) 4, Map.of(XmProcessingState.NEW, 2L)),
                gen.getNumMissionsPerStateForUser(session, admin));
        assertEquals(Map.of((short) 4, Map.of(XmProcessingState.NEW, 1L)),
                gen.getNumMissionsPerStateForVersionConfig(session, 500));
        assertEquals(3L, gen.getNumMissionsPerStateForSubGenerator(session, (short) 4).get(XmProcessingState.NEW));

        // Of the three missions, only the one whose subject carries picker 600 is made obsolete.
        assertEquals(1, gen.setNewMissionsObsolete(session, (short) 4, List.of(7), List.of(600L)));
        List<Long> elementMissions = List.of(general.getId(), special.getId());
        assertEquals(2, gen.setMissionStateByIdsAndOldStates(session, elementMissions, XmProcessingState.FAILED,
                List.of(XmProcessingState.NEW)));
        // The update applies only to rows still in one of the old states; both missions are FAILED
        // by now, so nothing changes.
        assertEquals(0, gen.setMissionStateByIdsAndOldStates(session, elementMissions, XmProcessingState.PROCESSED,
                List.of(XmProcessingState.NEW)));
        assertEquals(2, gen.resetFailedMissionsImmediate(session));

        // Refills the hash table with eight rows, matching the modulus the calculator below uses.
        gen.reinitMissionHashes(session, 8);
        assertEquals(8, rows("SELECT hash FROM XmGenMissionHash").size());
        IMissionHashCalculator hashes = new IMissionHashCalculator() {
            @Override
            public long getMissionLockHash(XmMissionPO mission) {
                // Element 10 hashes to 2 and element 20 to 4, so the two missions on element 10
                // share one lock hash.
                return mission.getElementId() % 8;
            }

            @Override
            public boolean isInitialized(String modelName) {
                return true;
            }
        };
        int[] reserved = new int[1];
        // All three missions are reserved, the obsolete picker mission included, and the callback
        // receives the count 3.
        List<Long> ids = gen.reserveNextMissionsImmediate(session, 10, "reserver", hashes, n -> reserved[0] = n);
        assertEquals(Set.of(general.getId(), special.getId(), forPicker.getId()), Set.copyOf(ids));
        assertEquals(3, reserved[0]);

        // a mission of an owner whose missions are being processed waits
        XmMissionPO again = gen.createMissionTransient(action, element, null, "exam\\admin");
        gen.persistMission(session, again);
        long timestamp = again.getTransactionTimestamp();
        // The new mission's element 10 hashes to 2, a hash held by missions reserved above, so
        // reserving throws. The mission stays NEW and its transaction timestamp moves later, as
        // the two checks below show.
        assertThrows(GeneratorObjectsLockedException.class,
                () -> gen.reserveNextMissionsImmediate(session, 10, "reserver", hashes, null));
        assertEquals(XmProcessingState.NEW, gen.findMissionById(session, again.getId()).getStatus());
        assertTrue(gen.findMissionById(session, again.getId()).getTransactionTimestamp() > timestamp);
    }

    @Test
    void modelInconsistenciesAreStoredCountedAndDeleted() throws Exception {
        // Gives the session config 500, so inconsistencies on the subject with 500 belong to the
        // session's configuration while those on the other subject do not.
        sql("UPDATE XmSession SET configId=500");
        IActionMetadata action = GeneratorFixture.action(4, 7);
        IGeneratorSubject inConfig = GeneratorFixture.subject(10, 1, 2, 500, ElementKind.PACKAGE);
        IGeneratorSubject version = GeneratorFixture.subject(11, 1, 3, 0, ElementKind.PACKAGE);
        List<Long> ids = new ArrayList<>();
        // Seeds three inconsistencies: two on the config subject, by admin with "a" and by another
        // user with "b", and one on the other subject with "a".
        for (Object[] item : new Object[][] { { inConfig, "a", "exam\\admin" }, { inConfig, "b", "other" },
                { version, "a", "other" } }) {
            XmModelInconsistencyPO po = gen.createModelInconsistencyTransient(GeneratorFixture.problem(action, 9),
                    (IGeneratorSubject) item[0], (String) item[1], (String) item[2], null);
            gen.persistModelInconsistency(session, po);
            ids.add(po.getId());
        }

        assertEquals(3, gen.getAllModelInconsistencies(session).size());
        assertEquals(Set.copyOf(ids), gen.getAllModelInconsistenciesAsMap(session).keySet());
        assertEquals(10L, gen.findModelInconsistenciesById(session, ids.subList(0, 1)).get(ids.get(0)).getElementId());
        // those of the session's configuration, of all users and of one
        assertEquals(Map.of(ids.get(0), 10L, ids.get(1), 10L), gen.getAllModelInconsistencyIDsIncludingElementId(
                session, -1, null));
        // Limited to the user "other", only the second inconsistency remains.
        assertEquals(Map.of(ids.get(1), 10L), gen.getAllModelInconsistencyIDsIncludingElementId(session, 5, "other"));
        assertEquals(1, gen.getNumModelInconsistencies(session, action, "a"));

        // A different action matches nothing, so nothing is deleted; the next two calls remove one
        // each, leaving only the first inconsistency.
        assertEquals(0, gen.deleteModelInconsistencies(session, GeneratorFixture.action(4, 8), inConfig, null));
        assertEquals(1, gen.deleteModelInconsistencies(session, action, inConfig, "b"));
        assertEquals(1, gen.deleteModelInconsistenciesImmediate(session, action, version, null));
        assertEquals(List.of(String.valueOf(ids.get(0))), rows("SELECT id FROM XmGenModelInconsistency"));
    }

    @Test
    void codeMetasAndBlobsAreStoredOnce() throws Exception {
        IFullNameFetcher name = () -> "Model.File";
        // Storing the same text twice returns the same blob id, while different text gives a new
        // one.
        XmSharedReadonlyBlobPO blob = gen.storeToXmSharedReadonlyBlobPOImmediate(session, "print(1)", name);
        assertEquals(blob.getId(), gen.storeToXmSharedReadonlyBlobPOImmediate(session, "print(1)", name).getId());
        XmSharedReadonlyBlobPO other = gen.storeToXmSharedReadonlyBlobPOImmediate(session, "print(2)", name);
        assertNotEquals(blob.getId(), other.getId());

        IGeneratorSubject owner = GeneratorFixture.subject(10, 1, 2, 0, ElementKind.PACKAGE);
        IGeneratorSubject config = GeneratorFixture.subject(20, 0, 0, 500, ElementKind.VERSION_CONFIG);
        // Sub-generator, action and owner identify the code meta: the second call returns the same
        // row and overwrites its file name, as the SQL check below shows.
        XmCodeMetaPO meta = gen.findOrCreateCodeMeta(session, (short) 4, 7, owner, "a.py", blob, 1L);
        XmCodeMetaPO again = gen.findOrCreateCodeMeta(session, (short) 4, 7, owner, "b.py", blob, 2L);
        assertEquals(meta.getId(), again.getId());
        // A meta owned by a version config subject gets the VERSION_CONFIG code kind.
        XmCodeMetaPO ofConfig = gen.findOrCreateCodeMeta(session, (short) 4, 7, config, "c.py", other, 3L);
        assertEquals(XmCodeMetaKind.VERSION_CONFIG, ofConfig.getCodeKind());
        assertEquals(List.of("b.py"), rows("SELECT fileName FROM XmGenCodeMeta WHERE id=" + meta.getId()));

        // Points the first meta at the second blob, so both metas now share that blob.
        gen.replaceCodeMetaBlob(session, meta.getId(), other.getId());
        assertEquals(List.of(String.valueOf(other.getId())),
                rows("SELECT fileContentId FROM XmGenCodeMeta WHERE id=" + meta.getId()));
        // Deleting by element removes the owner's meta once; a second call finds nothing.
        assertEquals(1, gen.deleteCodeMetaByElement(session, (short) 4, 7, owner));
        assertEquals(0, gen.deleteCodeMetaByElement(session, (short) 4, 7, owner));
        assertEquals(List.of(String.valueOf(ofConfig.getId())), rows("SELECT id FROM XmGenCodeMeta"));
        // the blob goes with the last code meta that uses it
        assertEquals(1, gen.deleteCodeMetaByElement(session, (short) 4, 7, config));
        // The second blob went away with the config meta, and the first blob, which no meta has
        // used since the replace, remains.
        assertEquals(List.of(String.valueOf(blob.getId())), rows("SELECT id FROM XmSharedReadonlyBlob"));
    }
}
