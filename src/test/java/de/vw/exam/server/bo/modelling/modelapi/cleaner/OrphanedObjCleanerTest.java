/*
 * Checks that one timed run of the orphan cleaner removes, per table, rows that point at elements,
 * versions, configurations or pickers no longer present. It also removes the blobs and
 * authorisation rows left with no owner and elements nothing refers to. Rows whose targets still
 * exist are kept. A generator state stuck processing for long is first reset and removed only on
 * the following run. The expected rows after each run are compared as text.
 */
package de.vw.exam.server.bo.modelling.modelapi.cleaner;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class OrphanedObjCleanerTest {

    @Test
    void runRemovesTheOrphansOfEachStepAndKeepsTheRest() throws Exception {
        resetModel();
        long now = System.currentTimeMillis();
        // A schedule a week old marks a processing state as long-running. One stamped with now is
        // still considered in progress.
        long weekAgo = now - 1000L * 60 * 60 * 24 * 7;
        sql("INSERT INTO XmElmt (id, lockv) VALUES (10, 0), (11, 0), (12, 0), (13, 0), (14, 0)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, lastWriteDate, lockv, generic)"
                        + " VALUES (10, 1, 1, 0, 0, 0, false)",
                // element 12 is pointed at by a relation, 13 by a picker: only 11 and 14 are orphans
                "INSERT INTO XmRelation (fromElementId, fromBranchId, fromVersionId, relationKind, toElementId)"
                        + " VALUES (10, 1, 1, 0, 12)",
                "INSERT INTO XmVersionConfig (id) VALUES (500)",
                "INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv)"
                        + " VALUES (600, 13, 'L', 1, 0, 0)",
                "INSERT INTO XmAuthRelUser2Element (elementId, userId, authRight) VALUES (10, 1, 'R'), (11, 1, 'R'), (11, 2, 'W')",
                "INSERT INTO XmSharedReadonlyBlob (id, contentSize) VALUES (1, 0), (2, 0), (3, 0)",
                // code metas of an existing version, a gone version, a configuration, a picker, and a
                // gone configuration; blob 3 belongs to the gone version's code meta, blob 2 to none
                "INSERT INTO XmGenCodeMeta (id, elementId, branchId, versionId, configOrPickerId, fileContentId, subGeneratorId,"
                        + " actionId, codeKind, lastChangeDate) VALUES (1, 10, 1, 1, NULL, 1, 1, 1, 0, 0),"
                        + " (2, 99, 1, 1, NULL, 3, 1, 1, 0, 0), (3, 10, NULL, NULL, 500, NULL, 1, 1, 0, 0),"
                        + " (4, 10, NULL, NULL, 600, NULL, 1, 1, 0, 0), (5, 10, NULL, NULL, 777, NULL, 1, 1, 0, 0)",
                "INSERT INTO XmGenModelInconsistency (id, elementId, branchId, versionId, configOrPickerId, creationDate,"
                        + " subGeneratorId, actionId, messageId) VALUES (1, 10, 1, 1, 0, 0, 1, 1, 1), (2, 98, 1, 1, 0, 0, 1, 1, 1),"
                        + " (3, 10, NULL, NULL, 600, 0, 1, 1, 1), (4, 10, NULL, NULL, 778, 0, 1, 1, 1)",
                // states of a configuration, and of gone ones: required, long processing, just processing
                "INSERT INTO XmGenSubState (subGeneratorId, configOrPickerId, actionScope, rebuildAll, schedule) VALUES"
                        + " (1, 500, 'A', 'R', 0), (1, 999, 'A', 'R', 0), (2, 999, 'A', 'P', " + weekAgo + "),"
                        + " (3, 999, 'A', 'P', " + now + ")");
        OrphanedObjCleaner cleaner = lookup("java:global/exam/OrphanedObjCleaner");

        cleaner.timout(null);

        // Code metas 2 and 5 point at element 99 and configuration 777, which do not exist, so
        // they go. Meta 3 keeps its configuration 500 and meta 4 its picker 600.
        assertEquals(List.of("1", "3", "4"), rows("SELECT id FROM XmGenCodeMeta ORDER BY id"));
        // Blob 3 is removed with meta 2, which owned it. Blob 2 had no owner, so only blob 1, used
        // by meta 1, stays.
        assertEquals(List.of("1"), rows("SELECT id FROM XmSharedReadonlyBlob ORDER BY id"));
        // Inconsistencies 2 (element 98) and 4 (configuration 778) lose their targets. Number 3
        // keeps picker 600.
        assertEquals(List.of("1", "3"), rows("SELECT id FROM XmGenModelInconsistency ORDER BY id"));
        // For gone configuration 999, the required state of generator 1 is deleted. The week-old
        // processing state of generator 2 is set to N instead of deleted, and the fresh one of
        // generator 3 is left as P.
        assertEquals(List.of("1,R", "2,N", "3,P"),
                rows("SELECT subGeneratorId, rebuildAll FROM XmGenSubState ORDER BY subGeneratorId"));
        // Element 10 has a version, 12 is a relation target and 13 has a picker. 11 and 14 go, and
        // 11's authorisation rows go with it.
        assertEquals(List.of("10", "12", "13"), rows("SELECT id FROM XmElmt ORDER BY id"));
        assertEquals(List.of("10"), rows("SELECT elementId FROM XmAuthRelUser2Element"));

        // The stopped state is no longer processing: the next run deletes it.
        cleaner.timout(null);
        // Only the state of generator 2, now N, is removed. The states of generators 1 and 3 stay
        // unchanged.
        assertEquals(List.of("1,R", "3,P"),
                rows("SELECT subGeneratorId, rebuildAll FROM XmGenSubState ORDER BY subGeneratorId"));
    }
}
