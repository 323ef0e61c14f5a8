/*
 * Checks the cleaner that deletes old element versions together with their campaign details and
 * relation rows. A version goes when it lies beyond the newest keepCount versions and is older
 * than the keep-count age, or when it is older than the unused age. The newest version of an
 * element and any version a picker points at are always kept. Each test starts from the same
 * seeded model. Tests drive the cleaner through its timer entry, through removeOldElements with
 * explicit cutoffs, or through the static property readers.
 */
package de.vw.exam.server.bo.modelling.modelapi.cleaner;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.messages;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OldElementsCleanerTest {
    private static final String PREFIX = "de.vw.exam.server.base.bo.oldElementsCleaner";
    private static final long DAY = 1000L * 60 * 60 * 24;
    /**
     * NOW is fixed once when the class is initialised, so all seeded dates and cutoffs are
     * measured from the same instant across every test.
     */
    private static final long NOW = System.currentTimeMillis();

    private OldElementsCleaner cleaner;

    @BeforeEach
    void setUp() throws Exception {
        resetModel();
        cleaner = lookup("java:global/exam/OldElementsCleaner");
        // Element 1, a test campaign (with detail rows), has 13 versions written 100 days ago;
        // version 2 is picked. Element 2, a package, has 2 versions written 800 days ago.
        // Element 3 has 3 versions written yesterday.
        List<String> statements = new ArrayList<>();
        // The seed gives 13 + 2 + 3 = 18 version rows. The counts in the tests start from that
        // total.
        statements.add("INSERT INTO XmElmt (id, lockv) VALUES (1, 0), (2, 0), (3, 0)");
        for (int v = 1; v <= 13; v++) {
            statements.add(version(1, v, ElementKind.TEST_CAMPAIGN, NOW - 100 * DAY));
            // Every version of element 1 gets a campaign detail row, a relation and a domain
            // relation. This lets the run show that detail rows go with their version.
            statements.add("INSERT INTO XmElmtTestCampaign (elementId, branchId, versionId, lockv2) VALUES (1, 1, " + v + ", 0)");
            statements.add("INSERT INTO XmRelation (fromElementId, fromBranchId, fromVersionId, relationKind, toElementId)"
                    + " VALUES (1, 1, " + v + ", 0, 3)");
            statements.add("INSERT INTO XmModelRelDomain2Domain (fromElementId, fromBranchId, fromVersionId, toElementId,"
                    + " pickerId) VALUES (1, 1, " + v + ", 3, 7)");
        }
        // Picker 7 points at version 2 of element 1, with isDeleted NULL. That is the version the
        // tests expect to survive although it is old and beyond the keep count.
        statements.add("INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId, isDeleted)"
                + " VALUES (7, 1, 1, 2, NULL)");
        statements.add(version(2, 1, ElementKind.PACKAGE, NOW - 800 * DAY));
        statements.add(version(2, 2, ElementKind.PACKAGE, NOW - 800 * DAY));
        for (int v = 1; v <= 3; v++) {
            statements.add(version(3, v, ElementKind.PACKAGE, NOW - DAY));
        }
        sql(statements.toArray(new String[0]));
    }

    @AfterEach
    void tearDown() {
        // System properties are global to the JVM, so the keep count one test sets must not leak
        // into the next.
        System.clearProperty(PREFIX + ".keepCount");
    }

    private static String version(long element, int version, ElementKind kind, long date) {
        return "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, lastWriteDate, lockv, generic)"
                + " VALUES (" + element + ", 1, " + version + ", " + kind.getValue() + ", " + date + ", 0, false)";
    }

    /** @return element and version of the table's rows, their columns named with the prefix */
    private static List<String> versions(String table, String prefix) throws Exception {
        // Rows come back as text such as "1/10" in string order, so "1/10" sorts before "1/2".
        return rows("SELECT " + prefix + "elementId || '/' || " + prefix + "versionId FROM " + table + " ORDER BY 1");
    }

    @Test
    void runRemovesOldVersionsWithTheirRelationsAndDetails() throws Exception {
        // Out of range: the default keep count (10) is used, and a warning logged.
        System.setProperty(PREFIX + ".keepCount", "0");
        // Warnings pile up across tests, so the count is taken first and only the increase is
        // asserted.
        int warnings = messages(PREFIX + ".keepCount is invalid").size();

        cleaner.timout(null);

        assertEquals(warnings + 1, messages(PREFIX + ".keepCount is invalid").size());
        // Element 1: versions 1 and 3 are beyond the ten newest and older than 42 days; version 2
        // is picked. Element 2: version 1 is older than 730 days; version 2 is its newest.
        List<String> kept1 = new ArrayList<>();
        // With the default keep count of 10, element 1 keeps versions 4 to 13 plus the picked
        // version 2. Only versions 1 and 3 are removed.
        for (int v = 10; v <= 13; v++) {
            kept1.add("1/" + v);
        }
        for (int v = 4; v <= 9; v++) {
            kept1.add("1/" + v);
        }
        kept1.add("1/2");
        // Natural string sort gives the same text order as the query, so the lists can be compared
        // directly.
        kept1.sort(null);
        List<String> all = new ArrayList<>(kept1);
        all.addAll(List.of("2/2", "3/1", "3/2", "3/3"));
        assertEquals(all, versions("XmElmtVersion", ""));
        assertEquals(kept1, versions("XmElmtTestCampaign", ""));
        assertEquals(kept1, versions("XmRelation", "from"));
        assertEquals(kept1, versions("XmModelRelDomain2Domain", "from"));
        // The count 3 is element 1's versions 1 and 3 plus element 2's version 1. Element 3 has
        // only three versions, all one day old, so none of them is removed.
        assertEquals(1, messages("Cleaning old ElementVersions finished for " + MODEL + ": 3 objects").size());
    }

    @Test
    void keepCountAndCutoffsDecideWhichVersionsAreOld() throws Exception {
        // With the keep-count cutoff before every version, only the unused cutoff counts: it
        // takes element 2's old version, but not its newest.
        assertEquals(1, cleaner.removeOldElements(MODEL, NOW - 1000 * DAY, NOW - 500 * DAY, 1));
        assertEquals(17, rows("SELECT 1 FROM XmElmtVersion").size());
        // Keep one: element 1's versions beyond the newest are before the keep-count cutoff and old,
        // but for the picked one; element 3's are after it.
        assertEquals(11, cleaner.removeOldElements(MODEL, NOW - 50 * DAY, NOW - 1000 * DAY, 1));
        assertEquals(List.of("1/13", "1/2", "2/2", "3/1", "3/2", "3/3"), versions("XmElmtVersion", ""));
    }

    @Test
    void modelUnderMaintenanceIsSkipped() throws Exception {
        // Setting the maintenance flag on the schema makes the timed run skip the model. All 18
        // seeded versions remain and the skip is logged.
        sql("UPDATE XmSchema SET maintenance=true");
        cleaner.timout(null);
        assertEquals(18, rows("SELECT 1 FROM XmElmtVersion").size());
        assertEquals(true, messages("Cleaning old ElementVersions is skipped for " + MODEL).size() > 0);
    }

    @Test
    void invalidPropertiesFallBackToTheirDefaults() {
        try {
            System.setProperty(PREFIX + ".keepCount", "ten");
            // A value that is not a number falls back to the default, while 1 is accepted.
            assertEquals(OldElementsCleaner.KEEPCOUNT_DEFAULT, OldElementsCleaner.getPropertyOldElementsKeepCount());
            System.setProperty(PREFIX + ".keepCount", "1");
            assertEquals(1, OldElementsCleaner.getPropertyOldElementsKeepCount());
            // The keep-count age must be more than one hour.
            System.setProperty(PREFIX + ".ageDeleteIfKeepCount", String.valueOf(1000L * 60 * 60));
            // Exactly one hour (3,600,000 ms) is rejected and one millisecond more is accepted.
            assertEquals(OldElementsCleaner.AGE_DELETE_IF_KEEPCOUNT_DEFAULT,
                    OldElementsCleaner.getPropertyOldElementsAgeDeleteIfKeepCount());
            System.setProperty(PREFIX + ".ageDeleteIfKeepCount", String.valueOf(1000L * 60 * 60 + 1));
            assertEquals(1000L * 60 * 60 + 1, OldElementsCleaner.getPropertyOldElementsAgeDeleteIfKeepCount());
            // The unused age must be more than the keep-count age.
            System.setProperty(PREFIX + ".ageDeleteIfUnused", String.valueOf(1000L * 60 * 60 + 1));
            // The keep-count age is still 3,600,001 here, so an unused age equal to it falls back
            // to the default, while 3,600,002 is accepted.
            assertEquals(OldElementsCleaner.AGE_DELETE_DEFAULT, OldElementsCleaner.getPropertyOldElementsAgeDelete());
            System.setProperty(PREFIX + ".ageDeleteIfUnused", String.valueOf(1000L * 60 * 60 + 2));
            assertEquals(1000L * 60 * 60 + 2, OldElementsCleaner.getPropertyOldElementsAgeDelete());
        } finally {
            System.clearProperty(PREFIX + ".ageDeleteIfKeepCount");
            System.clearProperty(PREFIX + ".ageDeleteIfUnused");
        }
    }
}
