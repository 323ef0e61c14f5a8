package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.messages;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.CLS;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.GONE;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.LIB;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.OP;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.PKG;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.SN1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.SN2;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.cleaner.ReleaseConfigLocker;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.NonExistentObjectException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VersionConfigAPITest {
    private static final long DAY = 1000L * 60 * 60 * 24;
    private VersionConfigAPILocal api;
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        resetModel();
        GeneratorModelAPILocal gen = lookup("java:global/exam/GeneratorModelAPILocal");
        session = gen.login(MODEL, "admin", "exam", "de", "client-1");
        ModelFixture.create();
        api = lookup("java:global/exam/VersionConfigAPILocal");
    }

    private static IdObjBranchVersion v(long element, int version) {
        return new IdObjBranchVersion(element, 1, version);
    }

    private static List<Long> pickerIds(Collection<XmVersionPickerPO> pickers) {
        return pickers.stream().map(XmVersionPickerPO::getId).sorted().collect(Collectors.toList());
    }

    private static Set<Long> elementIds(Collection<IdObjBranchVersion> ids) {
        return ids.stream().map(IdObjBranchVersion::getElementId).collect(Collectors.toSet());
    }

    @Test
    void elementVersionsAreFoundByElementVersionAndPicker() throws Exception {
        // test case 1 has a second version that no picker picks
        sql("INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                + " generic) VALUES (" + TC1 + ", 1, 2, " + ElementKind.TEST_CASE.getValue() + ", 'tc1 new', " + PKG
                + ", 0, 0, false)");
        assertEquals(List.of(1, 2), api.getVersions(session, TC1).stream().map(po -> po.getId().getVersionId()).sorted()
                .collect(Collectors.toList()));
        assertEquals("tc1 new", api.getNewestElementVersion(session, TC1).getName());
        assertEquals(Set.of("tc1 new", "tc2"), api.findNewestElementVersion(session, Arrays.asList(TC1, TC2)).stream()
                .map(XmElementVersionPO::getName).collect(Collectors.toSet()));
        assertThrows(NonExistentElementException.class, () -> api.getNewestElementVersion(session, 1234L));
        assertNull(api.findNewestElementVersion(session, 1234L));

        assertEquals(Set.of("tc1", "tc2"), api.findElementVersionPOByIdVersions(session, List.of(v(TC1, 1), v(TC2, 1)),
                EnumSet.of(ElementKind.TEST_CASE)).values().stream().map(XmElementVersionPO::getName)
                .collect(Collectors.toSet()));
        assertEquals("tc1 new", api.findElementByIdVersion(session, v(TC1, 2), null, true).getName());
        assertEquals("tc1", api.findElementVersionPOByVersionPicker(session, TC1, 600L, null, false).getName());
        assertNull(api.findElementVersionPOByVersionPicker(session, GONE, 600L, null, false));
        assertEquals(Set.of(TC1, TC2), elementIds(api.getVersionIdsByVersionPicker(session, List.of(600L),
                EnumSet.of(ElementKind.TEST_CASE))));
        XmElementVersionPO op = api.findElementVersionPOByIdVersion(session, v(OP, 1), null);
        assertEquals(CLS, api.findContainingElementVersionPO(session, op, 600L, false).getId().getElementId());
        assertEquals(4, api.findHistoricChildren(session, PKG, EnumSet.of(ElementKind.TEST_CASE)).size());
        assertEquals(Set.of(TC1, TC2), elementIds(api.getContainedPOs(session, List.of(PKG),
                EnumSet.of(ElementKind.TEST_CASE), false, List.of(600L))));
        assertEquals(Set.of(SN1, SN2), elementIds(api.findAllIdsByKind(session, EnumSet.of(ElementKind.SHORT_NAME))));
    }

    @Test
    void branchesAndPickersAreFoundComparedCopiedAndDeleted() throws Exception {
        // branch 1 (Main) and 2 of the library; picker 601 publishes branch 1 and picks test case 1 only
        sql("INSERT INTO XmVersionBranch (id, name, domainId, visible, writable, lockv) VALUES (1, 'Main', " + LIB
                + ", true, true, 0), (2, 'feature', " + LIB + ", true, true, 0)",
                "INSERT INTO XmElmt (id, uuid, lockv) VALUES (601, 'p601-uuid', 0)",
                "INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv, domainId)"
                        + " VALUES (601, 601, 'P', 1, 0, 0, " + LIB + ")",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (601, " + TC1
                        + ", 1, 1)");
        assertEquals("Main", api.findBranch(session, 1).getName());
        assertThrows(NonExistentObjectException.class, () -> api.getBranch(session, 99));
        assertEquals(Set.of(1, 2), api.findBranches(session, List.of(1, 2, 99)).keySet());
        assertEquals(2, api.getDomainBranches(session, LIB).size());
        assertEquals(Map.of(LIB, List.of(1, 2)), api.getDomainBranchIds(session, List.of(LIB)));

        assertEquals(List.of(600L), pickerIds(api.getVersionPickersForConfigDirect(session, 500L, null)));
        assertEquals(List.of(600L), pickerIds(api.getEffectiveVersionPickersForConfig(session, 500L)));
        assertThrows(NonExistentElementException.class, () -> api.getEffectiveVersionPickersForConfig(session, 999L));
        assertEquals(List.of(600L, 601L), api.getVersionPickersByElementVersionId(session, v(TC1, 1)));
        assertEquals(List.of(600L), pickerIds(api.getVersionPickers(session, 1, EnumSet.of(VersionPickerKind.LATEST), null)));
        assertEquals(List.of(600L, 601L), pickerIds(api.getVersionPickers(session, LIB,
                EnumSet.of(VersionPickerKind.LATEST, VersionPickerKind.LATEST_PUBLISHED), false)));
        assertEquals(List.of(600L), pickerIds(api.findVersionPicker(session, "Main", VersionPickerKind.LATEST)));
        assertEquals(601L, api.getVersionPicker(session, 1, VersionPickerKind.LATEST_PUBLISHED).getId());
        assertEquals(Map.of("p601-uuid", 601L), api.findVersionPickerIdsByUuids(session, List.of("p601-uuid", "none")));
        assertEquals(Set.of(600L, 601L), api.findVersionPickedElements(session, TC1, false).stream()
                .map(pe -> pe.getId().getPickerId()).collect(Collectors.toSet()));
        assertEquals(Map.of(TC1, 600L), api.findCurrentPickerIds(session, List.of(TC1, GONE)));
        assertEquals(600L, api.getDomainPickerId(session, LIB, 500L));
        assertEquals(600L, api.getReleaseElementPickerId(session, TC2, 500L));

        // test case 2 is picked by the latest picker only, until it is copied to the published one
        assertEquals(Set.of(TC2), api.comparePickedElementVersions(session, 600L, 601L, List.of(TC1, TC2))
                .getIdsOfDifferentElements());
        assertEquals(Set.of(TC2), api.compareLatest(session, Map.of(LIB, List.of(TC1, TC2)), Map.of(LIB, 1)));
        api.copyPickedElementVersions(session, 600L, 601L, List.of(TC2));
        assertEquals(Set.of(), api.compareLatest(session, Map.of(LIB, List.of(TC1, TC2)), Map.of(LIB, 1)));

        api.deleteBranch(session, 2);
        assertEquals(List.of("1"), rows("SELECT id FROM XmVersionBranch"));
        assertThrows(OperationNotPossibleException.class, () -> api.deleteBranch(session, 1));
    }

    @Test
    void releaseConfigLockerLocksOldReleaseConfigurations() throws Exception {
        long now = System.currentTimeMillis();
        sql("INSERT INTO XmVersionConfig (id, name, configKind, deletable, creationDate) VALUES"
                + " (501, 'old release', 'R', true, " + (now - 100 * DAY) + "),"
                + " (502, 'new release', 'R', true, " + (now - DAY) + "),"
                + " (503, 'old model', 'M', true, " + (now - 100 * DAY) + ")");
        ReleaseConfigLocker locker = lookup("java:global/exam/ReleaseConfigLocker");
        locker.timout(null);
        assertEquals(List.of("500,null", "501,f", "502,t", "503,t"),
                rows("SELECT id, deletable FROM XmVersionConfig ORDER BY id"));
        assertEquals(1, messages("Locking ReleaseConfigurations against deletion finished for " + MODEL + ": 1").size());
    }
}
