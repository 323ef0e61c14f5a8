/*
 * Exercises the refactoring API against the fixture model. Each test gets a fresh model and
 * session from setUp, asks the refactoring API for a SaveContext of changes, passes it to the
 * change API's save, and checks the resulting rows with plain SQL. Helpers add extra content
 * directly: a script attachment, a second package, and a library made through saveModelDomains.
 * Other helpers read back the parent or kind of elements. Renaming, moving, copying, converting
 * and deleting are covered, together with the cases the API refuses.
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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.job.NullProgressMonitor;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ChangeModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.RefactorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.AttachmentRefactoring;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.shared.common.constants.EnquiryIds;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;

import org.apache.openejb.OpenEJB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RefactorModelAPITest {
    private RefactorModelAPILocal api;
    private ChangeModelAPILocal change;
    private GeneratorModelAPILocal gen;
    private VersionConfigAPILocal vc;
    /**
     * Session from the fixture's login, bound to configuration 500. Every API call passes it.
     */
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        // A new model and session per test, so changes saved by one test never reach another.
        session = ModelFixture.createWithSession();
        gen = lookup("java:global/exam/GeneratorModelAPILocal");
        api = lookup("java:global/exam/RefactorModelAPILocal");
        change = lookup("java:global/exam/ChangeModelAPILocal");
        vc = lookup("java:global/exam/VersionConfigAPILocal");
    }

    /**
     * Makes library 33 through saveModelDomains, with its Latest and its Published picker.
     *
     * @param configured whether configuration 500 holds its Latest picker
     */
    private void library33(boolean configured) throws Exception {
        // Circle 50 and group 51 must exist before newDomain's data, which names them, is saved.
        sql(ModelFixture.CIRCLE);
        vc.saveModelDomains(session, List.of(ModelFixture.newDomain(33, "Lib33")), new ParentHierarchy());
        if (configured) {
            sql("INSERT INTO XmVersionConfigLine (id, configId, pickerId, writable) SELECT 2, 500, id, true FROM"
                    + " XmVersionPicker WHERE domainId=33 AND pickerKind='L'");
        }
    }

    /** Puts in element 11, a script named run of the package, with the text given. */
    private void script(String text) throws Exception {
        // Gives the blob its full name "run".
        IFullNameFetcher name = () -> "run";
        // Stores the text as a blob. Its id becomes the contentId of the attachment row below.
        XmSharedReadonlyBlobPO blob = gen.storeToXmSharedReadonlyBlobPOImmediate(session, text, name);
        // Element 11 is linked to picker 600 on version 1 like the fixture's elements. Its kind is
        // set only on the version row.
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
        // CRLF line ends, and a class named run to match the script's element name.
        script("package lib\r\npublic class run {\r\n}\r\n");
        // Keys are element ids as text, or operation id plus ":" plus an argument's localId, e.g.
        // "4:1". The second call adds the argument renames to the same context, so one save stores
        // all four.
        SaveContext ctx = api.rename(session, Map.of(String.valueOf(TC1), "first", "11", "runner"));
        change.save(session, api.rename(session, ctx, Map.of(OP + ":1", "velocity", OP + ":2", "shift")));
        assertEquals(List.of("first"), rows("SELECT name FROM XmElmtVersion WHERE elementId=" + TC1));
        // The script text follows the rename of run to runner, and its CRLF line ends are kept.
        assertEquals(List.of("package lib\r\npublic class runner {\r\n}\r\n"), rows("SELECT convert_from(b.content, 'UTF8')"
                + " FROM XmSharedReadonlyBlob b JOIN XmElmtAttachment a ON a.contentId=b.id WHERE a.elementId=11"));
        // The pattern needs velocity before shift in the same serialized value, so both arguments
        // are renamed in place and in order.
        assertEquals(1, rows("SELECT 1 FROM XmElmtOperation WHERE serialized LIKE '%name=\"velocity\"%name=\"shift\"%'")
                .size());
        // an operation and one of its arguments, the operation first
        Map<String, String> operationFirst = new LinkedHashMap<>();
        operationFirst.put(String.valueOf(OP), "haltNow");
        operationFirst.put(OP + ":1", "soft");
        change.save(session, api.rename(session, operationFirst));
        assertEquals(List.of("haltNow"), rows("SELECT name FROM XmElmtVersion WHERE elementId=" + OP));
        assertEquals(1, rows("SELECT 1 FROM XmElmtOperation WHERE serialized LIKE '%name=\"soft\"%'").size());

        // a model domain that no configuration holds has no branch to be renamed on
        sql("INSERT INTO XmElmt (id, uuid, domainId, lockv, elementKind) VALUES (40, 'd40-uuid', 40, 0, "
                + ElementKind.LIBRARY.getValue() + ")",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                        + " generic) VALUES (40, 1, 1, " + ElementKind.LIBRARY.getValue() + ", 'Lib40', 1, 0, 0, false)");
        // Refused with OperationNotPossibleException, since no branch of domain 40 can be found
        // through the configuration.
        assertThrows(OperationNotPossibleException.class, () -> api.rename(session, Map.of("40", "Other")));
        // one made by saveModelDomains is renamed on the branch of its one Latest picker
        library33(false);
        change.save(session, api.rename(session, Map.of("33", "Lib34")));
        // The rename writes a second version. Ordered by versionId, the old name comes first and
        // the new one second.
        assertEquals(List.of("Lib33", "Lib34"), rows("SELECT name FROM XmElmtVersion WHERE elementId=33 ORDER BY versionId"));
    }

    @Test
    void attachmentReferencesAreReplacedWhenTheRefactoringIsGivenTheAttachmentsVersion() throws Exception {
        // Two @id@ references plus an address holding a single @. Only TC1 is passed below, so
        // only "@5@" may change.
        script("calls @" + TC1 + "@ and @" + TC2 + "@, mail x@y.de");
        SaveContext ctx = new SaveContext();
        TransactionManager tx = OpenEJB.getTransactionManager();
        ExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(ContainerSupport.MODEL);
        // The transaction begins before the entity manager opens, and the finally block closes it
        // before committing, in reverse order.
        tx.begin();
        provider.openCurrentEntityManager();
        try {
            // the bean call works in this persistence context, and leaves the session's caller context
            XmElementVersionPO version = vc.findElementByIdVersion(session, new IdObjBranchVersion(11, 1, 1), null, false)
                    .getVersion();
            // replaceReferences puts its change into ctx only. It is stored after the transaction,
            // by the save below.
            new AttachmentRefactoring(new ModelElement(session), ctx).replaceReferences(version,
                    new String[] {String.valueOf(TC1)}, "1");
        } finally {
            provider.closeCurrentEntityManager(false);
            tx.commit();
        }
        change.save(session, ctx);
        // "@5@" became "1". "@6@" and the address are left as they were.
        assertEquals(List.of("calls 1 and @" + TC2 + "@, mail x@y.de"), rows("SELECT convert_from(b.content, 'UTF8') FROM"
                + " XmSharedReadonlyBlob b JOIN XmElmtAttachment a ON a.contentId=b.id WHERE a.elementId=11"));
    }

    /** Puts in package 20 of the library, beside the fixture's package. */
    private static void secondPackage() throws Exception {
        // Package 20 sits under LIB beside PKG and is picked by picker 600 on version 1.
        sql("INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (20, 'pkg2-uuid', " + LIB + ", 0)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate,"
                        + " lockv, generic) VALUES (20, 1, 1, " + ElementKind.PACKAGE.getValue() + ", 'Pkg2', " + LIB
                        + ", 0, 0, false)",
                "INSERT INTO XmElmtPackage (elementId, branchId, versionId, lockv2) VALUES (20, 1, 1, 0)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (600, 20, 1, 1)");
    }

    /**
     * Builds the id list "11,5,6" and returns "element:parent" for each version picked by 600.
     * ORDER BY 1 sorts the strings as text, so "11:20" precedes "5:20".
     */
    private static List<String> parents(long... ids) throws Exception {
        StringBuilder in = new StringBuilder();
        for (long id : ids) {
            in.append(in.length() > 0 ? "," : "").append(id);
        }
        return rows("SELECT v.elementId || ':' || v.parentId FROM XmElmtVersion v JOIN XmVersionRelPicker2Element p ON"
                + " p.elementId=v.elementId AND p.versionId=v.versionId WHERE p.pickerId=600 AND v.elementId IN (" + in
                + ") ORDER BY 1");
    }

    @Test
    void elementsAreMovedThroughTheirAdaptersButArgumentsStay() throws Exception {
        secondPackage();
        script("print(1)");
        // The test cases and the script are moved by calls with different numbers of boolean
        // flags.
        change.save(session, api.moveElementsTo(session, "20", List.of(String.valueOf(TC1), String.valueOf(TC2)), false,
                NullProgressMonitor.INSTANCE));
        change.save(session, api.moveElementsTo(session, "20", List.of("11"), false, false, NullProgressMonitor.INSTANCE));
        // Text order puts the script's "11:20" before "5:20" and "6:20".
        assertEquals(List.of("11:20", TC1 + ":20", TC2 + ":20"), parents(11, TC1, TC2));
        // The second test case is moved back into PKG, so only it changes parent.
        change.save(session, api.moveElementsWithUuidsTo(session, String.valueOf(PKG), List.of(String.valueOf(TC2)),
                NullProgressMonitor.INSTANCE));
        assertEquals(List.of(TC2 + ":" + PKG), parents(TC2));
        // "4:1" names an argument of the operation, and moving it is refused with
        // IllegalOperationException.
        assertThrows(IllegalOperationException.class, () -> api.moveElementsTo(session, "20", List.of(OP + ":1"), false,
                NullProgressMonitor.INSTANCE));
        // moved with its UUID into another domain, it is there only
        library33(true);
        // With library33(true), configuration 500 holds domain 33's picker, so the move can reach
        // it.
        change.save(session, api.moveElementsWithUuidsTo(session, "33", List.of(String.valueOf(TC2)),
                NullProgressMonitor.INSTANCE));
        // No picker filter here, so the single row shows TC2 has just one version, under 33.
        assertEquals(List.of("33"), rows("SELECT parentId FROM XmElmtVersion WHERE elementId=" + TC2));
    }

    @Test
    void copiesGetNewIdsAndTheirObjectsPointAtTheCopies() throws Exception {
        secondPackage();
        // the first test case drives a car
        XmTestCasePO flow = new XmTestCasePO();
        SOGetterSetter.setSequenceDiagramSO(null, flow, ModelFixture.carDriveDiagram());
        sql("UPDATE XmElmtTestCase SET implementationSerialized='" + flow.getImplementationSerialized() + "' WHERE elementId="
                + TC1);

        // The class and the test case are copied together, so the copy's references can be pointed
        // at the copied class.
        change.save(session, api.copyElementsTo(session, "20", List.of(String.valueOf(CLS), String.valueOf(TC1)),
                NullProgressMonitor.INSTANCE));
        // c is the copied class Car in package 20, o a child of it (the copied operation), and t
        // the copied tc1. Exactly one row means one copy of each.
        List<String> copies = rows("SELECT c.elementId || ',' || o.elementId || ',' || t.elementId FROM XmElmtVersion c,"
                + " XmElmtVersion o, XmElmtVersion t WHERE c.parentId=20 AND c.name='Car' AND o.parentId=c.elementId AND"
                + " t.parentId=20 AND t.name='tc1'");
        assertEquals(1, copies.size());
        // ids[0] is the class copy, ids[1] the operation copy and ids[2] the test case copy.
        String[] ids = copies.get(0).split(",");
        // the copied test case drives the copied car
        assertEquals(1, rows("SELECT 1 FROM XmElmtTestCase WHERE elementId=" + ids[2] + " AND implementationSerialized LIKE"
                + " '%clazz=\"" + ids[0] + "\"%' AND implementationSerialized LIKE '%operation=\"" + ids[1] + "\"%'").size());
        // a test case copied together with its package is copied once
        change.save(session, api.copyElementsTo(session, String.valueOf(PKG), List.of("20", ids[2]),
                NullProgressMonitor.INSTANCE));
        // The only match under PKG is the fixture's own tc1. The test case copied along with
        // package 20 sits in that package's copy, so no second match shows it was not also copied
        // on its own.
        assertEquals(List.of("1"), rows("SELECT count(*) FROM XmElmtVersion WHERE parentId=" + PKG
                + " AND name LIKE '%tc1%'"));
        // Copies TC2 into package 20 by its id.
        change.save(session, api.copyTestCaseTo(session, 20L, TC2));
        // copied test cases get test-case ids of their own
        assertEquals(List.of("tc1,f", "tc2,f"), rows("SELECT v.name, t.testCaseId='TC-1' FROM XmElmtTestCase t JOIN"
                + " XmElmtVersion v ON v.elementId=t.elementId WHERE v.parentId=20 ORDER BY 1"));
    }

    /**
     * Like parents, but returns "element:kind" for every version of the ids, sorted as text.
     */
    private static List<String> kinds(long... ids) throws Exception {
        StringBuilder in = new StringBuilder();
        for (long id : ids) {
            in.append(in.length() > 0 ? "," : "").append(id);
        }
        return rows("SELECT elementId || ':' || elementKind FROM XmElmtVersion WHERE elementId IN (" + in + ") ORDER BY 1");
    }

    @Test
    void flowsOperationsClassesDomainsAndParameterContainersAreConverted() throws Exception {
        change.save(session, api.convertTestFlows(session, ElementKind.TEST_CASE, ImplementationDiagramType.AD,
                List.of(TC1, TC2)));
        // Both test cases end up with the same implementedAs value.
        assertEquals(List.of("2", "2"), rows("SELECT implementedAs FROM XmElmtTestCase"));
        // a test activity keeps the test case's activity diagram, and so does the test case it becomes again
        List<String> diagram = rows("SELECT implementedAs, implementationSerialized FROM XmElmtTestCase WHERE elementId=" + TC1);
        // A null diagram type, so the activity keeps what it had.
        change.save(session, api.convertTestFlows(session, ElementKind.TEST_ACTIVITY, null, List.of(TC1)));
        assertEquals(diagram, rows("SELECT implementedAs, implementationSerialized FROM XmElmtTestActivity"));
        // asked for sequence diagrams, the test activity is left alone and the test case after it converted
        change.save(session, api.convertTestFlows(session, null, ImplementationDiagramType.SD, List.of(TC1, TC2)));
        assertEquals(List.of(XmImplementedAsKind.SEQUENCE_DIAGRAM.getValue() + ""), rows("SELECT implementedAs FROM"
                + " XmElmtTestCase WHERE elementId=" + TC2));
        // Back to a test case, TC1 gets the diagram captured above.
        change.save(session, api.convertTestFlows(session, ElementKind.TEST_CASE, null, List.of(TC1)));
        assertEquals(diagram, rows("SELECT implementedAs, implementationSerialized FROM XmElmtTestCase WHERE elementId=" + TC1));
        change.save(session, api.convertOperationImplType(session, List.of(OP), ImplementationType.SD));
        assertEquals(List.of(XmImplementedAsKind.SEQUENCE_DIAGRAM.getValue() + ""), rows("SELECT implementedAs FROM"
                + " XmElmtOperation"));

        // no system configuration names the class, one relation refers to it
        assertEquals("[0, 0]", Arrays.toString(api.calculateConvertClassImpact(session, ElementKind.INTERFACE, CLS)));
        // Making the class an interface turns its operation into an operation declaration. Text
        // order puts "10:" before "4:".
        change.save(session, api.convertClass(session, ElementKind.INTERFACE, CLS));
        assertEquals(List.of(CLS + ":" + ElementKind.INTERFACE.getValue(), OP + ":"
                + ElementKind.OPERATION_DECLARATION.getValue()), kinds(CLS, OP));

        // LIB itself becomes a test logic domain.
        change.save(session, api.convertDomain(session, ElementKind.TEST_LOGIC, LIB));
        assertEquals(List.of(LIB + ":" + ElementKind.TEST_LOGIC.getValue()), kinds(LIB));

        // parameter classes 30 and 31 become parameter groups
        for (long id : new long[] {30, 31}) {
            // Each parameter class gets an element row, a version under PKG of kind
            // PARAMETER_CLASS, and a link from picker 600.
            sql("INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (" + id + ", 'pc" + id + "', " + LIB + ", 0)",
                    "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate,"
                            + " lockv, generic) VALUES (" + id + ", 1, 1, " + ElementKind.PARAMETER_CLASS.getValue() + ", 'pc"
                            + id + "', " + PKG + ", 0, 0, false)",
                    "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (600, " + id
                            + ", 1, 1)");
        }
        change.save(session, api.convertParameterContainer(session, ElementKind.PARAMETER_GROUP, List.of(30L, 31L), false));
        assertEquals(List.of("30:" + ElementKind.PARAMETER_GROUP.getValue(), "31:" + ElementKind.PARAMETER_GROUP.getValue()),
                kinds(30, 31));

        // an admin case gets an empty parameter table, a test sequence an empty sequence diagram
        change.save(session, api.convertTestFlows(session, ElementKind.ADMIN_CASE, ImplementationDiagramType.AD,
                List.of(TC1)));
        change.save(session, api.convertTestFlows(session, ElementKind.TEST_SEQUENCE, ImplementationDiagramType.SD,
                List.of(TC2)));
        assertEquals(List.of(TC1 + ":" + ElementKind.ADMIN_CASE.getValue(), TC2 + ":"
                + ElementKind.TEST_SEQUENCE.getValue()), kinds(TC1, TC2));
        // a library that its Published picker picks as well gets a new version
        library33(true);
        change.save(session, api.convertDomain(session, ElementKind.TEST_LOGIC, 33L));
        // No picker filter, so both versions show: one still a library, one a test logic domain.
        assertEquals(List.of("33:" + ElementKind.LIBRARY.getValue(), "33:" + ElementKind.TEST_LOGIC.getValue()), kinds(33));
    }

    /** Records what the job asks its user, and confirms. */
    private static final class AskingMonitor extends NullProgressMonitor {
        private final List<String> asked = new ArrayList<>();

        @Override
        public void askUser(String enquiryId, String... arguments) {
            // Stored as the enquiry id followed by its arguments as a list, e.g. DELETEIMPACT +
            // "[2]".
            asked.add(enquiryId + Arrays.toString(arguments));
        }
    }

    @Test
    void deletedElementsGoWithTheirRelationsOnceTheUserConfirmsTheImpact() throws Exception {
        AskingMonitor monitor = new AskingMonitor();
        // Both test cases are deleted in one call, with the monitor that records questions.
        change.save(session, api.deleteElements(session, List.of(String.valueOf(TC1), String.valueOf(TC2)), monitor));
        // the operation refers to the first test case, which refers to the second
        assertEquals(List.of(EnquiryIds.DELETEIMPACT + "[2]"), monitor.asked);
        // Neither test case is picked any more.
        assertEquals(List.of(), rows("SELECT elementId FROM XmVersionRelPicker2Element WHERE elementId IN (" + TC1 + ", "
                + TC2 + ")"));
        // Relations starting at the deleted test cases are gone too.
        assertEquals(List.of(), rows("SELECT 1 FROM XmRelation WHERE fromElementId IN (" + TC1 + ", " + TC2 + ")"));
    }
}
