package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.LIB;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.OP;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.PKG;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ChangeModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.RefactorModelAPILocal;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RefactorModelAPITest {
    private RefactorModelAPILocal api;
    private ChangeModelAPILocal change;
    private GeneratorModelAPILocal gen;
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        resetModel();
        gen = lookup("java:global/exam/GeneratorModelAPILocal");
        session = gen.login(MODEL, "admin", "exam", "de", "client-1");
        ModelFixture.create();
        api = lookup("java:global/exam/RefactorModelAPILocal");
        change = lookup("java:global/exam/ChangeModelAPILocal");
    }

    /** Puts in element 11, a script of the package whose Groovy class is named as the script. */
    private void script() throws Exception {
        IFullNameFetcher name = () -> "run";
        XmSharedReadonlyBlobPO blob = gen.storeToXmSharedReadonlyBlobPOImmediate(session,
                "package lib\r\npublic class run {\r\n}\r\n", name);
        sql("INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (11, 'script-uuid', " + LIB + ", 0)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate,"
                        + " lockv, generic) VALUES (11, 1, 1, " + ElementKind.SCRIPT.getValue() + ", 'run', " + PKG
                        + ", 0, 0, false)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (600, 11, 1, 1)",
                "INSERT INTO XmElmtAttachment (elementId, branchId, versionId, lockv2, contentMayContainReferences, contentId)"
                        + " VALUES (11, 1, 1, 0, false, " + blob.getId() + ")");
    }

    @Test
    void renamedElementsAndArgumentsAreSavedAndScriptsFollowTheirName() throws Exception {
        script();
        SaveContext ctx = api.rename(session, Map.of(String.valueOf(TC1), "first", "11", "runner"));
        change.save(session, api.rename(session, ctx, Map.of(OP + ":1", "velocity")));
        assertEquals(List.of("first"), rows("SELECT name FROM XmElmtVersion WHERE elementId=" + TC1));
        assertEquals(List.of("package lib\r\npublic class runner {\r\n}\r\n"), rows("SELECT convert_from(b.content, 'UTF8')"
                + " FROM XmSharedReadonlyBlob b JOIN XmElmtAttachment a ON a.contentId=b.id WHERE a.elementId=11"));
        assertEquals(1, rows("SELECT 1 FROM XmElmtOperation WHERE serialized LIKE '%name=\"velocity\"%'").size());

        // a model domain that no configuration holds has no branch to be renamed on
        sql("INSERT INTO XmElmt (id, uuid, domainId, lockv, elementKind) VALUES (40, 'd40-uuid', 40, 0, "
                + ElementKind.LIBRARY.getValue() + ")",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                        + " generic) VALUES (40, 1, 1, " + ElementKind.LIBRARY.getValue() + ", 'Lib40', 1, 0, 0, false)");
        assertThrows(OperationNotPossibleException.class, () -> api.rename(session, Map.of("40", "Other")));
    }
}
