/*
 * Integration tests of the change API, run inside the embedded container against the model
 * database. setUp gets a new session and the ChangeModelAPILocal bean before each test. Each test
 * then calls save, modify, relation, destroy, problem or id methods and checks the outcome with
 * SQL through ContainerSupport.rows. New elements are built in memory by newElement, and existing
 * ones are read through the version config API, as detail does. An object read before another
 * write carries a stale lock version, and saving it fails with OptimisticLockingException. Rows
 * the API cannot create are inserted directly with sql.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.rows;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.CLS;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.LIB;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.OP;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.PKG;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC2;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.so;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ChangeModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.common.EmptySOFactory;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocMeta;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.so.op.OpMeta;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.so.pm.PmMeta;
import de.vw.exam.server.data.design.so.pt.PtMeta;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.OptimisticLockingException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.PythonType;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChangeModelAPITest {
    private ChangeModelAPILocal api;
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        // A new session is taken before each test, so the tests never share one.
        session = ModelFixture.createWithSession();
        // The first lookup in a run boots the shared container through ContainerSupport.container.
        api = lookup("java:global/exam/ChangeModelAPILocal");
    }

    /** @return a new element of the library under the parent, with its detail when it has one */
    private <T extends IElementVersionPO> T newElement(T detail, ElementKind kind, String name, long parent) {
        // Ids come from the API's own generator, so new elements cannot collide with ids it has
        // already handed out.
        long id = api.generateId(session, XmElementPO.class);
        XmElementPO element = new XmElementPO();
        element.setId(id);
        // The uuid is derived from the name, so two elements built with the same name would share
        // a uuid.
        element.setUuid(name + "-uuid");
        element.setDomainId(LIB);
        // Every new element starts as version 1 on branch 1, the same id that detail reads back.
        XmElementVersionPO version = new XmElementVersionPO(new IdObjBranchVersion(id, 1, 1));
        version.setElement(element);
        version.setElementKind(kind);
        version.setName(name);
        version.setParentId(parent);
        // For a detail type, the detail shares the version's id and points back to it. It is
        // returned instead of the version, so the caller can set kind-specific fields and still
        // reach the version through it.
        if (detail instanceof XmElementDetailPO) {
            ((XmElementDetailPO) detail).setId(version.getId());
            ((XmElementDetailPO) detail).setElementVersion(version);
            return detail;
        }
        // For any other T, the version itself is returned and the detail argument is ignored. The
        // cast is unchecked, so it only works when T is a type XmElementVersionPO fits; otherwise
        // the caller's assignment throws ClassCastException.
        @SuppressWarnings("unchecked")
        T result = (T) version;
        return result;
    }

    /** @return the detail of version 1 of the element on branch 1 */
    @SuppressWarnings("unchecked")
    private <T> T detail(VersionConfigAPILocal versions, long id) {
        // Each call reads the element again, so the returned detail carries the current lock
        // version. The unchecked cast fails at the caller's assignment if the detail is not the
        // expected type.
        return (T) versions.findElementByIdVersion(session, new IdObjBranchVersion(id, 1, 1), null, true).getDetail();
    }

    @Test
    void newElementsOfSeveralKindsAreSavedWithTheirObjectsRelationsAndChangeLog() throws Exception {
        // One context gathers new elements, modified elements and new relations, and one save call
        // writes them all.
        SaveContext ctx = new SaveContext();
        XmPackagePO pkg = newElement(new XmPackagePO(), ElementKind.PACKAGE, "saved", PKG);
        ctx.addNewElement(pkg);
        // an operation whose sequence diagram calls the fixture's operation on a car
        XmOperationPO op = newElement(new XmOperationPO(), ElementKind.OPERATION_IMPLEMENTATION, "park", CLS);
        // A sequence-diagram implementation makes the diagram's call and lifeline into relations
        // from op, which the query that follows checks as OP and CLS.
        op.setImplementedAs(XmImplementedAsKind.SEQUENCE_DIAGRAM);
        SOGetterSetter.setSequenceDiagramSO(null, op, ModelFixture.carDriveDiagram());
        SOGetterSetter.setOperationSO(null, op, so(OpMeta.PACKAGE, "OpOperationSO"));
        ctx.addNewElement(op);
        XmTestCasePO tc = newElement(new XmTestCasePO(), ElementKind.TEST_CASE, "tc3", PKG);
        // This test case id is checked later, in the XmElmtTestCase row of the new test case.
        tc.setTestCaseId("TC-3");
        tc.setImplementedAs(XmImplementedAsKind.SEQUENCE_DIAGRAM);
        SOGetterSetter.setSequenceDiagramSO(null, tc, EmptySOFactory.getEmptySDSequenceDiagramSO());
        SOGetterSetter.setParameterTableSO(null, tc, so(PtMeta.PACKAGE, "PTParameterTableSO"));
        ctx.addNewElement(tc);
        XmParameterSetPO ps = newElement(new XmParameterSetPO(), ElementKind.PARAMETER_SET, "ps2", PKG);
        SOGetterSetter.setParameterSetSO(null, ps, so(PmMeta.PACKAGE, "PMParameterSetSO"));
        ctx.addNewElement(ps);

        // and a renamed element, a new relation
        VersionConfigAPILocal versions = lookup("java:global/exam/VersionConfigAPILocal");
        // Two copies of the same version are read before the save; after the first is saved, the
        // second is stale.
        XmElementVersionPO tc2 = versions.findElementVersionPOByIdVersion(session, new IdObjBranchVersion(TC2, 1, 1), null);
        XmElementVersionPO otherCopy = versions.findElementVersionPOByIdVersion(session, new IdObjBranchVersion(TC2, 1, 1),
                null);
        // Recording is switched on before the setter, as everywhere in these tests before a change
        // that is to be saved.
        tc2.setEnableRecordChanges(true);
        tc2.setName("tc2_renamed");
        ctx.addModifyElement(tc2);
        // This new relation from the new test case to TC1 is the only relation the later query
        // expects from tc.
        ctx.addNewRelation(new XmElementRelationPO(IdUtilPO.asRel(tc.getId(), RelationKind.OPERATION_REFERS, TC1)));

        // The result lists the new elements in the order they were added, then the modified one.
        List<IElement> saved = api.save(session, ctx);
        assertEquals(List.of("saved", "park", "tc3", "ps2", "tc2_renamed"), saved.stream().map(IElement::getName)
                .collect(Collectors.toList()));
        // Only rows with an elementId above 999 are counted, which here are exactly the four new
        // elements, sorted by name.
        assertEquals(List.of("park", "ps2", "saved", "tc3"), rows("SELECT v.name FROM XmElmtVersion v JOIN"
                + " XmVersionRelPicker2Element p ON p.elementId=v.elementId WHERE p.pickerId=600 AND v.elementId > 999"
                + " ORDER BY 1"));
        assertEquals(List.of("TC-3"), rows("SELECT testCaseId FROM XmElmtTestCase WHERE elementId=" + tc.getId().getElementId()));
        // the diagram's call and lifeline are relations
        assertEquals(List.of(OP + "", CLS + ""), rows("SELECT toElementId FROM XmRelation WHERE fromElementId="
                + op.getId().getElementId() + " ORDER BY 1"));
        assertEquals(List.of(TC1 + ""), rows("SELECT toElementId FROM XmRelation WHERE fromElementId=" + tc.getId().getElementId()));
        assertEquals(List.of("tc2_renamed"), rows("SELECT name FROM XmElmtVersion WHERE elementId=" + TC2));
        // Five change-log entries: one for each of the four new elements and one for the rename of
        // TC2.
        assertEquals(5, rows("SELECT 1 FROM XmChangeLogEntry WHERE elementId > 999 OR elementId=" + TC2).size());

        // the other copy, read before the save, is stale; a fresh copy saves
        otherCopy.setEnableRecordChanges(true);
        otherCopy.setName("other");
        SaveContext stale = new SaveContext();
        stale.addModifyElement(otherCopy);
        // otherCopy still has the lock version from before the first save, so the whole save is
        // refused.
        assertThrows(OptimisticLockingException.class, () -> api.save(session, stale));
        XmElementVersionPO fresh = versions.findElementVersionPOByIdVersion(session, new IdObjBranchVersion(TC2, 1, 1), null);
        fresh.setEnableRecordChanges(true);
        fresh.setName("fresh");
        SaveContext next = new SaveContext();
        next.addModifyElement(fresh);
        api.save(session, next);
        // Each of the two successful saves of TC2 raised the lock version by one, so the row ends
        // at 2.
        assertEquals(List.of("fresh,2"), rows("SELECT name, lockv FROM XmElmtVersion WHERE elementId=" + TC2));
    }

    @Test
    void importedElementsAreSavedAndSavedElementsThenDeleted() throws Exception {
        SaveContext ctx = new SaveContext();
        ctx.addNewElement(newElement(new XmPackagePO(), ElementKind.PACKAGE, "imported", PKG));
        // The import path writes the new package the same way; the query finds exactly one row
        // with its name.
        api.saveOnImport(session, ctx);
        assertEquals(1, rows("SELECT 1 FROM XmElmtVersion WHERE name='imported'").size());

        // the new package is saved, then the second test case is deleted from the configuration
        SaveContext next = new SaveContext();
        next.addNewElement(newElement(new XmPackagePO(), ElementKind.PACKAGE, "next", PKG));
        // The new package is saved first, then TC2 is deleted from the configuration.
        api.saveThenDelete(session, next, List.of(TC2));
        assertEquals(1, rows("SELECT 1 FROM XmElmtVersion WHERE name='next'").size());
        // Only rows with isDeleted IS NULL are selected, so an empty result means TC2's picker row
        // is flagged as deleted or gone.
        assertEquals(List.of(), rows("SELECT 1 FROM XmVersionRelPicker2Element WHERE pickerId=600 AND isDeleted IS NULL"
                + " AND elementId=" + TC2));
    }

    @Test
    void objectsAndElementsAreModifiedUnlessChangedMeanwhile() throws Exception {
        VersionConfigAPILocal versions = lookup("java:global/exam/VersionConfigAPILocal");
        XmOperationPO op = (XmOperationPO) versions.findElementByIdVersion(session, new IdObjBranchVersion(OP, 1, 1), null,
                true).getDetail();
        OpOperationSO opSO = SOGetterSetter.getOperationSO(null, op);
        // Removing the second argument leaves one, which the check after the refused write
        // confirms.
        opSO.getArgs().remove(1);
        DocSO doc = so(DocMeta.PACKAGE, "DocSO");
        DocDescriptionSO description = so(DocMeta.PACKAGE, "DocDescriptionSO");
        description.setDescription("drives the car");
        doc.getDescriptions().add(description);
        // Both objects are written in one call, each against lock version 0.
        api.modifySOs(session, List.of(new ModifySOData<>(OP, opSO, 0), new ModifySOData<>(TC1, doc, 0)));
        assertEquals(1, rows("SELECT 1 FROM XmElmtVersion WHERE descr LIKE '%drives the car%' AND elementId=" + TC1).size());
        // the detail was written: its old lock version is stale
        assertThrows(OptimisticLockingException.class, () -> api.modifySOs(session, List.of(new ModifySOData<>(OP, opSO,
                0))));
        assertEquals(1, SOGetterSetter.getOperationSO(null, (XmOperationPO) versions.findElementByIdVersion(session,
                new IdObjBranchVersion(OP, 1, 1), null, true).getDetail()).getArgs().size());

        XmElementVersionPO tc1 = versions.findElementVersionPOByIdVersion(session, new IdObjBranchVersion(TC1, 1, 1), null);
        XmElementVersionPO tc2 = versions.findElementVersionPOByIdVersion(session, new IdObjBranchVersion(TC2, 1, 1), null);
        tc1.setEnableRecordChanges(true);
        tc1.setName("renamed");
        api.modifyPOs(session, List.of(tc1));
        assertEquals(List.of("renamed"), rows("SELECT name FROM XmElmtVersion WHERE elementId=" + TC1));
        // another session saved test case 2 meanwhile
        sql("UPDATE XmElmtVersion SET lockv=lockv+1 WHERE elementId=" + TC2);
        tc2.setEnableRecordChanges(true);
        tc2.setName("stale");
        assertThrows(OptimisticLockingException.class, () -> api.modifyPOs(session, List.of(tc2)));

        // the attachment of a script gets a new blob, and its old one goes
        ModelAPILocal model = lookup("java:global/exam/ModelAPILocal");
        IFullNameFetcher name = () -> "run";
        GeneratorModelAPILocal gen = lookup("java:global/exam/GeneratorModelAPILocal");
        // The old blob is stored at once, so it has an id before the script row below refers to
        // it.
        XmSharedReadonlyBlobPO oldBlob = gen.storeToXmSharedReadonlyBlobPOImmediate(session, "print(1)", name);
        // Script 11 is seeded by SQL, with the old blob as its content, because no API call here
        // creates it.
        sql("INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (11, 'script-uuid', " + LIB + ", 0)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate,"
                        + " lockv, generic) VALUES (11, 1, 1, " + ElementKind.SCRIPT.getValue() + ", 'run', " + PKG
                        + ", 0, 0, false)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (600, 11, 1, 1)",
                "INSERT INTO XmElmtAttachment (elementId, branchId, versionId, lockv2, contentMayContainReferences, contentId)"
                        + " VALUES (11, 1, 1, 0, false, " + oldBlob.getId() + ")");
        XmAttachmentPO script = (XmAttachmentPO) versions.findElementByIdVersion(session, new IdObjBranchVersion(11, 1, 1),
                null, true).getDetail();
        XmSharedReadonlyBlobPO newBlob = model.findOrCreateXmSharedReadonlyBlobPO("print(2)", StandardCharsets.UTF_8, name)
                .getSharedReadOnlyBlob();
        script.setEnableRecordChanges(true);
        script.setContent(newBlob);
        // Both blobs are passed in, so the call can point the attachment at the new one and remove
        // the old one.
        api.modifyAttachmentBlob(session, script, newBlob, oldBlob, null);
        assertEquals(List.of(newBlob.getId() + ""), rows("SELECT contentId FROM XmElmtAttachment WHERE elementId=11"));
        // Only the new blob remains in the table, so the old one was deleted.
        assertEquals(List.of(newBlob.getId() + ""), rows("SELECT id FROM XmSharedReadonlyBlob"));
    }

    @Test
    void modificationsRecomputeTheRelationsAndChecksOfTheChangedFeatures() throws Exception {
        // a gear class with two literals, an attribute defaulting to the first, a placeholder
        List<String> rows = new ArrayList<>();
        // Elements 20 to 24 are seeded by SQL: the enum class, its two literals, an attribute of
        // CLS and a placeholder.
        ModelFixture.element(rows, 20, ElementKind.IMPLEMENTATION_CLASS, "Gear", PKG, LIB, "gear-uuid");
        ModelFixture.element(rows, 21, ElementKind.ENUM_LITERAL, "low", 20L, LIB, "low-uuid");
        ModelFixture.element(rows, 22, ElementKind.ENUM_LITERAL, "high", 20L, LIB, "high-uuid");
        ModelFixture.element(rows, 23, ElementKind.ATTRIBUTE, "gear", CLS, LIB, "attr-uuid");
        ModelFixture.element(rows, 24, ElementKind.PLACEHOLDER, "limit", PKG, LIB, "limit-uuid");
        // The default '@21@' refers to literal 21 by id between @ markers.
        rows.add("INSERT INTO XmElmtAttribute (elementId, branchId, versionId, lockv2, pyTypeImpl, defaultValue)"
                + " VALUES (23, 1, 1, 0, 9, '@21@')");
        sql(rows.toArray(new String[0]));
        VersionConfigAPILocal versions = lookup("java:global/exam/VersionConfigAPILocal");
        // the operation's argument becomes a gear defaulting to low, the description links the placeholder
        OpOperationSO opSO = SOGetterSetter.getOperationSO(null, detail(versions, OP));
        // The enum type and default literal are given as element ids in text form. They yield the
        // TYPE_IS_ENUM relation to 20 and OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS to 21.
        opSO.getArgs().get(0).setPyType(PythonType.ENUM);
        opSO.getArgs().get(0).setEnumType("20");
        opSO.getArgs().get(0).setDefaultLiteral("21");
        DocSO doc = so(DocMeta.PACKAGE, "DocSO");
        DocDescriptionSO description = so(DocMeta.PACKAGE, "DocDescriptionSO");
        // The @24@ marker in the text gives TC1 a DESCRIPTION_REFERS_PLACE_HOLDER relation to
        // placeholder 24.
        description.setDescription("up to @24@");
        doc.getDescriptions().add(description);
        api.modifySOs(session, List.of(new ModifySOData<>(OP, opSO, 0), new ModifySOData<>(TC1, doc, 0)));
        // the operation gets a new body, the attribute defaults to high
        XmOperationPO op = detail(versions, OP);
        op.setEnableRecordChanges(true);
        // The body's @CLS@ marker yields an OPERATION_REFERS relation from OP to CLS.
        op.setImplementationSerialized("return @" + CLS + "@");
        XmAttributePO gear = detail(versions, 23);
        gear.setEnableRecordChanges(true);
        // The new default replaces the attribute's relation to 21 with one to 22, as the expected
        // rows show.
        gear.setDefaultValue("@22@");
        api.modifyPOs(session, List.of(op, gear));
        // ORDER BY fromElementId=23 sorts OP's rows, where the test is false, before attribute
        // 23's rows; each group is then ordered by from id and kind.
        assertEquals(List.of(OP + "," + RelationKind.TYPE_IS_ENUM.getValue() + ",20", OP + ","
                + RelationKind.OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS.getValue() + ",21", OP + ","
                + RelationKind.OPERATION_REFERS.getValue() + "," + CLS, TC1 + ","
                + RelationKind.DESCRIPTION_REFERS_PLACE_HOLDER.getValue() + ",24", "23,"
                + RelationKind.TYPE_IS_ENUM.getValue() + ",20", "23,"
                + RelationKind.ATTRIBUTE_DEFAULT_VALUE_REFERS.getValue() + ",22"), rows("SELECT fromElementId,"
                + " relationKind, toElementId FROM XmRelation WHERE fromElementId IN (" + OP + ", 23) OR relationKind="
                + RelationKind.DESCRIPTION_REFERS_PLACE_HOLDER.getValue() + " ORDER BY fromElementId=23, 1, 2"));

        // a new body that links an element that does not exist is refused
        XmOperationPO dead = detail(versions, OP);
        dead.setEnableRecordChanges(true);
        // The marker @999@ names an element that does not exist, so the whole modify call throws
        // and nothing is written.
        dead.setImplementationSerialized("return @999@");
        assertThrows(NonExistentElementException.class, () -> api.modifyPOs(session, List.of(dead)));
    }

    @Test
    void relationsAreCreatedAndDeleted() throws Exception {
        // Two relations are created in one call: TC2 to TC1 and OP to TC2.
        api.createRelations(session, List.of(new XmElementRelationPO(IdUtilPO.asRel(new IdObjBranchVersion(TC2, 1, 1),
                RelationKind.OPERATION_REFERS, TC1)), new XmElementRelationPO(IdUtilPO.asRel(new IdObjBranchVersion(
                        OP, 1, 1), RelationKind.OPERATION_REFERS, TC2))));
        // Deleting TC1 to TC2 leaves exactly the three rows expected. Relations to
        // ModelFixture.GONE are left out of the query.
        api.deleteRelations(session, List.of(IdUtilPO.asRel(new IdObjBranchVersion(TC1, 1, 1), RelationKind.OPERATION_REFERS,
                TC2)));
        assertEquals(List.of(OP + "," + TC1, OP + "," + TC2, TC2 + "," + TC1), rows("SELECT fromElementId, toElementId"
                + " FROM XmRelation WHERE relationKind=" + RelationKind.OPERATION_REFERS.getValue() + " AND toElementId <> "
                + ModelFixture.GONE + " ORDER BY 1, 2"));
    }

    @Test
    void elementsAreDestroyedAndProblemsDeleted() throws Exception {
        // Elements 88 and 89 have no versions. Problems 901 to 904 are spread over TC1, TC2 and
        // OP, on configs or pickers 500 and 501.
        sql("INSERT INTO XmElmt (id, uuid, lockv) VALUES (88, 'lost-88', 0), (89, 'lost-89', 0)",
                "INSERT INTO XmGenModelInconsistency (id, creationDate, subGeneratorId, actionId, messageId, elementId,"
                        + " configOrPickerId) VALUES (901, 0, 1, 1, 1, " + TC1 + ", 500), (902, 0, 1, 1, 1, " + TC2
                        + ", 500), (903, 0, 1, 1, 1, " + TC2 + ", 501), (904, 0, 1, 1, 1, " + OP + ", 500)");
        api.destroyElements(session, List.of(88L, 89L));
        assertEquals(List.of(), rows("SELECT 1 FROM XmElmt WHERE id IN (88, 89)"));
        // This call removes 901, TC1's problem. The next call removes only 903, TC2's problem on
        // 501, so 902 and 904 remain.
        api.deleteProblemsInCurrentConfig(session, List.of(TC1));
        api.deleteProblems(session, List.of(TC2), List.of(501L));
        assertEquals(List.of("902", "904"), rows("SELECT id FROM XmGenModelInconsistency ORDER BY id"));
    }

    @Test
    void idsAreFreshPerClass() {
        // Each class has its own id sequence, and each next call returns the previous value plus
        // one, regardless of calls for other classes.
        long element = api.generateId(session, XmElementPO.class);
        long entry = api.generateId(session, XmChangeLogEntryPO.class);
        assertEquals(element + 1, api.generateId(session, XmElementPO.class));
        assertEquals(entry + 1, api.generateId(session, XmChangeLogEntryPO.class));
    }
}
