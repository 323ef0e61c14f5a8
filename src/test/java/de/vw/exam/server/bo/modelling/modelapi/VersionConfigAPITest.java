package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.messages;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.CLS;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.GONE;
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
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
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
