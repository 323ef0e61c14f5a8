/*
 * Builds the shared test model by collecting SQL statements in a list and running them in one sql
 * call. create fills that list through element and relation, which add the rows each element or
 * relation needs. Every element row gets a link to picker 600, version 1 on branch 1, and GONE's
 * link is marked deleted afterwards. createWithSession must be called before any test code,
 * because it empties the model and makes the session that configuration 500 is bound to.
 * newDomain, carDriveDiagram and so build in-memory objects that tests save or serialize
 * themselves, and CIRCLE holds statements the tests run when they need them.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;

import de.vw.exam.server.bo.modelling.modelapi.api.change.AssignSubjectData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModelDomainData;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;

import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.common.EmptySOFactory;
import de.vw.exam.server.data.design.so.pm.PmMeta;
import de.vw.exam.server.data.design.so.pt.PtMeta;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDOperationCallSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.sd.SdMeta;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.shared.ws1.basetypes.AuthRight;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A small model, put in with SQL: a root package holding a library (a model domain) with a
 * package of a class with an operation, two test cases with the same test-case id, two short names of the same
 * name; a package whose parent is gone; and relations, one of them to an element the picker picks
 * as deleted.
 * Picker 600 of configuration 500 picks version 1 on branch 1 (Main) of each element.
 */
final class ModelFixture {
    /**
     * UUID of the root package, passed to element for ROOT. The other elements get readable uuid
     * strings.
     */
    static final String ROOT_UUID = "8ca8b602-9ebf-4ade-b64a-012d1023cfd8";
    /**
     * The constants are the element ids used in every fixture row, so tests can query the tables
     * by them directly.
     */
    static final long ROOT = 1;
    static final long LIB = 2;
    static final long PKG = 3;
    static final long OP = 4;
    static final long TC1 = 5;
    static final long TC2 = 6;
    static final long SN1 = 7;
    static final long SN2 = 8;
    static final long LOST = 9;
    static final long CLS = 10;
    /**
     * Kept far from the other ids. This is the element whose picker link is later marked deleted,
     * and OP still has a relation to it.
     */
    static final long GONE = 77;
    /**
     * Serialized operation with two arguments, localId 1 and 2, stored in OP's serialized column.
     * Tests address them as OP + ":1" and OP + ":2", e.g. "4:1". lastLocalId matches the highest
     * localId used.
     */
    static final String ARGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><op:OpOperationSO xmlns:op=\"http://exam.vw.de/so/op\""
            + " lastLocalId=\"2\"><args localId=\"1\" name=\"speed\"/><args localId=\"2\" name=\"gear\"/></op:OpOperationSO>";

    /**
     * Only static members, so no instance is ever made.
     */
    private ModelFixture() {
    }

    /**
     * Empties the model, logs the administrator in and puts the model in.
     *
     * @return the session, which works in configuration 500
     */
    static String createWithSession() throws Exception {
        // The reset comes first and the login before create. create's UPDATE of XmSession has no
        // WHERE clause and changes only the rows present when it runs.
        resetModel();
        GeneratorModelAPILocal gen = lookup("java:global/exam/GeneratorModelAPILocal");
        String session = gen.login(MODEL, "admin", "exam", "de", "client-1");
        create();
        return session;
    }

    /** Puts the model in, and makes configuration 500 the session's. */
    private static void create() throws Exception {
        // Statements run in list order, all at the end, so rows that refer to earlier ids are
        // added after them.
        List<String> rows = new ArrayList<>();
        rows.add("INSERT INTO XmVersionConfig (id) VALUES (500)");
        // the picker is the model's default picker
        rows.add("INSERT INTO XmElmt (id, uuid, lockv) VALUES (600, 'defa1174-d1c4-3700-0000-000000000000', 0)");
        // 'L' is the pickerKind the tests later select as a Latest picker. Its domain is LIB and
        // its target is branch 1.
        rows.add("INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv, domainId)"
                + " VALUES (600, 600, 'L', 1, 0, 0, " + LIB + ")");
        rows.add("INSERT INTO XmVersionConfigLine (id, configId, pickerId, writable) VALUES (1, 500, 600, true)");
        // Branch 1 of LIB, named Main. Every fixture row uses branchId 1 and versionId 1.
        rows.add("INSERT INTO XmVersionBranch (id, name, domainId, visible, writable, lockv) VALUES (1, 'Main', " + LIB
                + ", true, true, 0)");
        // With no WHERE clause, every session present, including the one just logged in, now works
        // in configuration 500.
        rows.add("UPDATE XmSession SET configId=500");
        // new elements and branches get ids past the fixture's
        for (String pool : new String[] {"xmidpoolxmelementpo", "xmidpoolxmversionbranchpo"}) {
            // After setval(pool, 1000) the next value drawn is 1001, so ids given to new elements
            // and branches stay clear of the fixture's ids up to 600.
            rows.add("CREATE SEQUENCE IF NOT EXISTS " + pool);
            rows.add("SELECT setval('" + pool + "', 1000)");
        }
        // A null parent or domain concatenates to the text null, which SQL reads as NULL. The root
        // has neither.
        element(rows, ROOT, ElementKind.PACKAGE, "Root", null, null, ROOT_UUID);
        // The library has no domain of its own. The elements below it use LIB as their domain.
        element(rows, LIB, ElementKind.LIBRARY, "Lib", ROOT, null, "lib-uuid");
        element(rows, PKG, ElementKind.PACKAGE, "Pkg", LIB, LIB, "pkg-uuid");
        // CLS has id 10 but is put in before OP, whose parent it is.
        element(rows, CLS, ElementKind.IMPLEMENTATION_CLASS, "Car", PKG, LIB, "cls-uuid");
        element(rows, OP, ElementKind.OPERATION_IMPLEMENTATION, "drive", CLS, LIB, "op-uuid");
        element(rows, TC1, ElementKind.TEST_CASE, "tc1", PKG, LIB, "tc1-uuid");
        element(rows, TC2, ElementKind.TEST_CASE, "tc2", PKG, LIB, "tc2-uuid");
        // SN1 and SN2 share the name "sn" under the same package on purpose.
        element(rows, SN1, ElementKind.SHORT_NAME, "sn", PKG, LIB, "sn1-uuid");
        element(rows, SN2, ElementKind.SHORT_NAME, "sn", PKG, LIB, "sn2-uuid");
        // Parent 99 has no element row, which makes this the package whose parent is gone.
        element(rows, LOST, ElementKind.PACKAGE, "lost", 99L, null, "lost-uuid");
        element(rows, GONE, ElementKind.TEST_CASE, "gone", PKG, LIB, "gone-uuid");
        // Must follow element for GONE, because element writes its picker link with isDeleted
        // NULL.
        rows.add("UPDATE XmVersionRelPicker2Element SET isDeleted='D' WHERE elementId=" + GONE);
        // Only the four packages get XmElmtPackage rows. The other kinds get rows in their own
        // tables.
        rows.add("INSERT INTO XmElmtPackage (elementId, branchId, versionId, lockv2) VALUES (" + ROOT + ", 1, 1, 0), (" + LIB
                + ", 1, 1, 0), (" + PKG + ", 1, 1, 0), (" + LOST + ", 1, 1, 0)");
        // ARGS goes in the serialized column and the script text in implementationSerialized.
        rows.add("INSERT INTO XmElmtOperation (elementId, branchId, versionId, lockv2, implementedAs,"
                + " defaultDocumentStepInReport, ordinal, serialized, implementationSerialized) VALUES (" + OP
                + ", 1, 1, 0, 3, false, 0, '" + ARGS + "', 'return speed * 2')");
        // the test cases are empty sequence diagrams with empty parameter tables
        XmTestCasePO flow = new XmTestCasePO();
        // flow is never saved. It only turns the empty diagram and the empty parameter table into
        // the strings placed in the INSERT below.
        SOGetterSetter.setSequenceDiagramSO(null, flow, EmptySOFactory.getEmptySDSequenceDiagramSO());
        SOGetterSetter.setParameterTableSO(null, flow, so(PtMeta.PACKAGE, "PTParameterTableSO"));
        // The values follow the INSERT's column order: implementedAs, implementationSerialized,
        // serialized. Both test cases share them.
        String sos = XmImplementedAsKind.SEQUENCE_DIAGRAM.getValue() + ", '" + flow.getImplementationSerialized() + "', '"
                + flow.getSerialized() + "'";
        // Both test cases get testCaseId 'TC-1' but different syncIds, S-1 and S-2.
        rows.add("INSERT INTO XmElmtTestCase (elementId, branchId, versionId, lockv2, defaultDocumentStepInReport, testCaseId,"
                + " syncId, implementedAs, implementationSerialized, serialized) VALUES (" + TC1 + ", 1, 1, 0, false, 'TC-1',"
                + " 'S-1', " + sos + "), (" + TC2 + ", 1, 1, 0, false, 'TC-1', 'S-2', " + sos + ")");
        // composition 13 calls test case 1 with parameter set 14
        element(rows, 13, ElementKind.TEST_COMPOSITION, "comp", PKG, LIB, "comp-uuid");
        // Parameter set 14 lives under PKG like the composition that uses it.
        element(rows, 14, ElementKind.PARAMETER_SET, "ps", PKG, LIB, "ps-uuid");
        // The called step's testFlowId and parameterSetId repeat TC1 and 14, so the composition's
        // content matches the relations added below.
        rows.add("INSERT INTO XmElmtTestComposition (elementId, branchId, versionId, lockv2, serialized) VALUES (13, 1, 1,"
                + " 0, '<cp:CPCompositionSO xmlns:cp=\"http://exam.vw.de/so/cp\"><root callID=\"1\"><called callID=\"2\""
                + " testFlowId=\"" + TC1 + "\" parameterSetId=\"14\"/></root></cp:CPCompositionSO>')");
        // Like flow above, set only serves to produce the serialized string of an empty parameter
        // set.
        XmParameterSetPO set = new XmParameterSetPO();
        SOGetterSetter.setParameterSetSO(null, set, so(PmMeta.PACKAGE, "PMParameterSetSO"));
        rows.add("INSERT INTO XmElmtParameterSet (elementId, branchId, versionId, lockv2, serialized) VALUES (14, 1, 1, 0, '"
                + set.getSerialized() + "')");
        relation(rows, TC1, 14, RelationKind.FLOW_PARAMETERIZED_BY_PARAMETER_SET);
        relation(rows, 13, 14, RelationKind.COMPOSITION_USES_PARAMETER_SET);
        relation(rows, 13, TC1, RelationKind.COMPOSITION_MENTIONS_TEST_FLOW);
        relation(rows, OP, TC1, RelationKind.OPERATION_REFERS);
        // TC1 also refers to TC2, so deleting both finds a chain: OP refers to TC1, and TC1 refers
        // to TC2.
        relation(rows, TC1, TC2, RelationKind.OPERATION_REFERS);
        // The relation to an element the picker picks as deleted.
        relation(rows, OP, GONE, RelationKind.OPERATION_REFERS);
        // One call runs every collected statement in order.
        sql(rows.toArray(new String[0]));
    }

    /** @return a new serialized object of the class of the package */
    @SuppressWarnings("unchecked")
    static <T extends EObject> T so(EPackage ePackage, String className) {
        // Looks the class up by name in the package, casts it to EClass and lets EcoreUtil create
        // an instance. T comes from the caller's target type, so a mismatch fails with
        // ClassCastException at the caller.
        return (T) EcoreUtil.create((EClass) ePackage.getEClassifier(className));
    }

    /** Statements that put in circle 50 and its member, group 51. */
    static final String[] CIRCLE = {"INSERT INTO XmAuthUser (id, name, kind) VALUES (50, 'circle', 'C'), (51, 'group', 'G')",
            "INSERT INTO XmAuthRelUser2Group (groupId, memberId) VALUES (50, 51)"};

    /** @return the data of a new library under the root, with its dependencies, which group 51 of circle 50 may view */
    static ModelDomainData newDomain(long id, String name, Long... dependenciesTo) {
        // The id comes from the caller and the uuid from the name, e.g. "Lib33" gives
        // "Lib33-uuid".
        XmElementPO element = new XmElementPO();
        element.setId(id);
        element.setUuid(name + "-uuid");
        // The new library starts at version 1 on branch 1, like the fixture's elements.
        XmElementVersionPO version = new XmElementVersionPO(new IdObjBranchVersion(id, 1, 1));
        version.setElement(element);
        version.setElementKind(ElementKind.LIBRARY);
        version.setName(name);
        version.setParentId(ROOT);
        XmPackagePO pkg = new XmPackagePO();
        // The package object shares the id of the version it wraps.
        pkg.setId(version.getId());
        pkg.setElementVersion(version);
        // group 51 of circle 50 may view the domain
        return new ModelDomainData(pkg, Arrays.asList(dependenciesTo), null, List.of(50),
                List.of(new AssignSubjectData(51, EnumSet.of(AuthRight.VISIBLE))));
    }

    /** @return a sequence diagram whose only step calls the operation drive on a lifeline of the class Car */
    static SDSequenceDiagramSO carDriveDiagram() {
        // Starting from the empty diagram, each createNextLocalId call gives the next local id, so
        // the lifeline and the call get distinct ones.
        SDSequenceDiagramSO sd = EmptySOFactory.getEmptySDSequenceDiagramSO();
        SDLifelineSO car = so(SdMeta.PACKAGE, "SDLifelineSO");
        car.setLocalId(sd.createNextLocalId());
        // Lifeline and call refer to elements by id as text, "10" and "4". The copy test checks
        // that copies rewrite exactly these values.
        car.setClazz(String.valueOf(CLS));
        sd.getLifelines().add(car);
        SDOperationCallSO call = so(SdMeta.PACKAGE, "SDOperationCallSO");
        call.setLocalId(sd.createNextLocalId());
        call.setOperation(String.valueOf(OP));
        call.setTargetLifeline(car);
        // The call is added to the root step, making it the diagram's only step.
        sd.getRootStep().getContainedSteps().add(call);
        return sd;
    }

    /**
     * Adds three rows per element: the element, its version 1 on branch 1, and the link from
     * picker 600 with isDeleted NULL. The kind value goes into both the element and the version
     * row.
     */
    static void element(List<String> rows, long id, ElementKind kind, String name, Long parent, Long domain,
            String uuid) {
        rows.add("INSERT INTO XmElmt (id, uuid, domainId, lockv, elementKind) VALUES (" + id + ", '" + uuid + "', " + domain
                + ", 0, " + kind.getValue() + ")");
        rows.add("INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate,"
                + " lockv, generic) VALUES (" + id + ", 1, 1, " + kind.getValue() + ", '" + name + "', " + parent
                + ", 0, 0, false)");
        rows.add("INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId, isDeleted)"
                + " VALUES (600, " + id + ", 1, 1, NULL)");
    }

    /**
     * The from side names element, branch and version, while the to side names only the element.
     */
    private static void relation(List<String> rows, long from, long to, RelationKind kind) {
        rows.add("INSERT INTO XmRelation (fromElementId, fromBranchId, fromVersionId, toElementId, relationKind)"
                + " VALUES (" + from + ", 1, 1, " + to + ", " + kind.getValue() + ")");
    }
}
