/*
 * Exercises lookups, listings, full names, relations, integrity checks, search, blobs and context
 * calls of the local model API against a small fixture model built by ModelFixture. Element ids
 * come from the fixture's constants. Where a test needs more elements or relations it inserts them
 * with plain SQL, adding an XmVersionRelPicker2Element row for picker 600 alongside each new
 * element. Results are compared as id sets, name lists or maps, so the order the bean returns
 * matters only where a list is asserted.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.sql;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.CLS;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.LIB;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.OP;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.PKG;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.ROOT;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.SN1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.SN2;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.DeadLinkData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.se.AbstractSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.ExamSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.ReferenceSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;
import de.vw.exam.server.bo.modelling.modelapi.api.se.StringSearchCriteria;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.so.op.OpMeta;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelAPITest {
    /**
     * Local model API bean; most calls take no session argument and depend on the refresh done in
     * setUp.
     */
    private ModelAPILocal api;
    /**
     * Session created by the fixture; only the session-taking calls use it directly.
     */
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        // The fixture inserts the model rows and returns a logged-in session.
        session = ModelFixture.createWithSession();
        GeneratorModelAPILocal gen = lookup("java:global/exam/GeneratorModelAPILocal");
        // a call with the session makes its configuration and pickers the caller's
        gen.refreshSession(session);
        api = lookup("java:global/exam/ModelAPILocal");
    }

    /**
     * Reduces elements to their PO ids so results compare as sets, whatever their order.
     */
    private static Set<Long> ids(java.util.Collection<IElement> elements) {
        return elements.stream().map(IElement::getPOId).collect(Collectors.toSet());
    }

    @Test
    void elementsAreLookedUpByIdUuidParentKindAndName() throws Exception {
        // Fetching with the right kind succeeds, while a kind mismatch and the unknown id 1234
        // fail with their own exceptions.
        IElement op = api.getElementById(OP, ElementKind.OPERATION_IMPLEMENTATION, true);
        assertEquals("drive", op.getName());
        assertThrows(ElementKindMismatchException.class, () -> api.getElementById(OP, ElementKind.TEST_CASE, false));
        assertThrows(NonExistentElementException.class, () -> api.getElementById(1234L));
        // a deleted test case is not found as a package
        assertThrows(NonExistentElementException.class, () -> api.getElementById(ModelFixture.GONE, ElementKind.PACKAGE,
                false));
        assertEquals(ROOT, api.findElementIdByWellKnownUUID(ModelFixture.ROOT_UUID));
        assertEquals(PKG, api.findElementByUUID("pkg-uuid", null, false).getPOId());
        // Asked with TC1's id as text and "14", the bean returns element 13 as the only
        // composition.
        assertEquals(Set.of(13L), api.getCompositionsWithAssignment(String.valueOf(TC1), "14").stream()
                .map(po -> po.getId().getElementId()).collect(Collectors.toSet()));
        // The package holds seven children, including elements 13 and 14 beyond the named
        // constants.
        assertEquals(Set.of(CLS, TC1, TC2, SN1, SN2, 13L, 14L), api.findElementsByParentId(PKG, null, false).keySet());
        // The sorted variant returns this fixed order, and both short names are called sn.
        assertEquals(List.of("Car", "ps", "tc1", "tc2", "comp", "sn", "sn"), api.findElementsByParentIdSorted(PKG, null, false)
                .stream().map(IElement::getName).collect(Collectors.toList()));
        assertEquals(Set.of(TC1, TC2), ids(api.findElementsByKind(ElementKind.TEST_CASE, false)));
        assertEquals(Set.of(TC2), api.findElementsByName("tc2", null, false).keySet());
        // Both test cases carry test case id TC-1, while at this point only TC1 has sync id S-1.
        assertEquals(Set.of(TC1, TC2), ids(api.findTestCaseByTestCaseId(Arrays.asList("TC-1"))));
        assertEquals(Set.of(TC1), ids(api.findElementsBySyncId(Arrays.asList("S-1"), EnumSet.of(ElementKind.TEST_CASE), false)
                .get("S-1")));
        assertEquals(2, api.getAllIds(ElementKind.SHORT_NAME).size());
        // ROOT has LIB as its only child model domain.
        assertEquals(Set.of(LIB), api.getAllChildModelDomainIds(ROOT).stream().map(id -> id.getElementId())
                .collect(Collectors.toSet()));
        // A second binding of the same interface, which answers the lookup of OP the same way.
        ModelAPILocal stream = lookup("java:global/exam/ModelAPILocalStream");
        assertEquals("drive", stream.getElementById(OP).getName());
    }

    @Test
    void elementsAreListedByKindDomainAndContainment() throws Exception {
        // Adds element 11 as a script under the package, visible through picker 600, with an
        // attachment in script group tools.
        sql("INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (11, 'script-uuid', " + LIB + ", 0)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate,"
                        + " lockv, generic) VALUES (11, 1, 1, " + ElementKind.SCRIPT.getValue() + ", 'run', " + PKG
                        + ", 0, 0, false)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (600, 11, 1, 1)",
                "INSERT INTO XmElmtAttachment (elementId, branchId, versionId, lockv2, contentMayContainReferences,"
                        + " scriptGroup) VALUES (11, 1, 1, 0, true, 'tools')");
        assertEquals(Set.of(11L), api.findAllScripts(false).keySet());
        assertEquals(List.of("tools"), api.findScriptGroups());
        assertEquals(Set.of(TC2), api.findElementsByParentIdAndName(List.of(PKG), "tc2", null, false).keySet());
        // Both short names map to the same name sn, keyed by element id.
        assertEquals(Map.of(SN1, "sn", SN2, "sn"), api.findElementNamesByKind(ElementKind.SHORT_NAME));
        // Both test cases sit under the package, so each maps to the package's uuid.
        assertEquals(Map.of(TC1, "pkg-uuid", TC2, "pkg-uuid"),
                api.findParentUuidsByKind(ElementKind.TEST_CASE));
        assertEquals(Map.of("tc1-uuid", 600L, "tc2-uuid", 600L),
                api.findElementPickerIdsByKind(EnumSet.of(ElementKind.TEST_CASE)));
        assertEquals(TC1, api.findElementVersionIdsByKind(EnumSet.of(ElementKind.TEST_CASE)).get("tc1-uuid")
                .getElementId());
        assertEquals("op-uuid", api.getElementPOsByIds(List.of(OP)).get(OP).getUuid());
        assertEquals(List.of(OP), api.getIdObjBranchVersion(List.of(OP)).stream().map(IdObjBranchVersion::getElementId)
                .collect(Collectors.toList()));
        assertEquals(Set.of(OP, TC1), api.getContainedPOs(List.of(PKG), EnumSet.of(ElementKind.TEST_CASE,
                ElementKind.OPERATION_IMPLEMENTATION), false).stream().map(IdObjBranchVersion::getElementId)
                .collect(Collectors.toSet()).stream().filter(id -> id != TC2).collect(Collectors.toSet()));
        // Both test cases belong to LIB, so the count for that domain is 2.
        assertEquals(Map.of(LIB, 2), api.getElementCountPerDomain(List.of(TC1, TC2)));
        // ROOT is not in LIB, so only TC1 passes both filters.
        assertEquals(Set.of(TC1), ids(api.findElementByIdAndDomainId(List.of(TC1, ROOT), List.of(LIB))));
        // an operation without arguments, as the module writes it, has none
        XmOperationPO park = new XmOperationPO();
        // An SO built from the package meta, with no arguments, is serialized into the PO, and
        // that serialized text goes straight into the inserted row.
        SOGetterSetter.setOperationSO(null, park, ModelFixture.so(OpMeta.PACKAGE, "OpOperationSO"));
        List<String> rows = new ArrayList<>();
        // Element 12, named park, under CLS in LIB.
        ModelFixture.element(rows, 12, ElementKind.OPERATION_IMPLEMENTATION, "park", CLS, LIB, "park-uuid");
        rows.add("INSERT INTO XmElmtOperation (elementId, branchId, versionId, lockv2, implementedAs,"
                + " defaultDocumentStepInReport, ordinal, serialized) VALUES (12, 1, 1, 0, 3, false, 1, '"
                + park.getSerialized() + "')");
        sql(rows.toArray(new String[0]));
        // Only OP, which has the argument speed, is returned; park is not.
        assertEquals(List.of(OP), api.getAllOperationIdsHavingArgs().stream().map(IdObjBranchVersion::getElementId)
                .collect(Collectors.toList()));
        // the span maps each element, with its parents, to its model domain
        assertEquals(LIB, api.getElementSpan(List.of(TC1, TC2)).get(TC1));
    }

    @Test
    void namesAreBuiltFromTheParentHierarchy() throws Exception {
        // Full names join the names from the root down with dots.
        assertEquals("Root.Lib.Pkg.Car.drive", api.getFullname(OP, new FullnameStringBuilder()));
        assertEquals(List.of("Root.Lib.Pkg.tc1", "Root.Lib.Pkg"),
                api.getFullname(List.of(TC1, PKG), new FullnameStringBuilder()));
        // The suffix ":1" selects OP's argument speed, which is appended as one more name.
        assertEquals("Root.Lib.Pkg.Car.drive.speed", api.getFullname(OP + ":1", new FullnameStringBuilder()));
        IElement tc1 = api.getElementById(TC1, ElementKind.TEST_CASE, false);
        // a sibling has the name: another one is made
        String unique = api.makeNameUnique("tc2", tc1.getIElementVersionPO());
        // The test does not fix the exact result; it only requires that it starts with tc and
        // differs from the sibling names.
        assertTrue(unique.startsWith("tc") && !Set.of("tc2", "sn", "Car").contains(unique), unique);
        // The element's own name comes back unchanged, since only siblings count.
        assertEquals("tc1", api.makeNameUnique("tc1", tc1.getIElementVersionPO()));
        ParentHierarchy hierarchy = new ParentHierarchy();
        // Adds OP and all its ancestors to the hierarchy; TC1 is not on that path, so it stays
        // unmapped.
        api.addParentHierarchy(List.of(OP), hierarchy);
        assertEquals(List.of(true, true, true, false), List.of(hierarchy.isMapped(ROOT), hierarchy.isMapped(CLS),
                hierarchy.isMapped(OP), hierarchy.isMapped(TC1)));
    }

    @Test
    void relationsAreFoundFollowedAndCreated() throws Exception {
        Set<RelationKind> refers = EnumSet.of(RelationKind.OPERATION_REFERS);
        // OP has two refers relations, and one of them goes to TC1.
        assertEquals(2, api.findRelation(OP, (Long) null, RelationKind.OPERATION_REFERS).size());
        assertEquals(1, api.findRelation(OP, TC1, (RelationKind) null).size());
        assertEquals(4, api.findRelation(List.of(OP, TC1), (Long) null, (RelationKind) null).size());
        // TC1 refers to TC2.
        assertEquals(1, api.findRelation(List.of(TC1), List.of(TC2), refers).size());
        // Walking refers relations backwards from TC2 reaches TC1 directly and OP through TC1.
        assertEquals(Set.of(OP, TC1), api.findRelationsToTransitive(session, List.of(TC2), refers).stream()
                .map(IdRelation::getFromElementId).collect(Collectors.toSet()));
        // Walking forwards from OP reaches TC1 and GONE directly, and TC2 through TC1.
        assertEquals(Set.of(TC1, TC2, ModelFixture.GONE), api.findRelationsFromTransitive(session, List.of(OP), refers)
                .stream().map(IdRelation::getToElementId).collect(Collectors.toSet()));
        assertEquals(Set.of(TC1, ModelFixture.GONE), api.findElementsRelatedFrom(List.of(OP), refers,
                EnumSet.of(ElementKind.TEST_CASE), false).keySet());
        assertEquals(Set.of(OP), api.findElementsRelatedTo(List.of(TC1), refers, null, false).keySet());
        // Looking up a full relation key returns that key when the relation exists.
        IdRelation opToTc1 = new IdRelation(OP, 1, 1, TC1, RelationKind.OPERATION_REFERS);
        assertEquals(Set.of(opToTc1), api.findRelation(List.of(opToTc1)).keySet());
        // the library's relations to other domains: of a target related for several pickers, the
        // relation of the library's picker
        sql("INSERT INTO XmModelRelDomain2Domain (fromElementId, fromBranchId, fromVersionId, toElementId, pickerId)"
                + " VALUES (" + LIB + ", 1, 1, 20, 601), (" + LIB + ", 1, 1, 20, 600), (" + LIB + ", 1, 1, 21, 601)");
        IElement lib = api.getElementById(LIB, ElementKind.LIBRARY, false);
        // Target 20 is related for pickers 601 and 600 and resolves to 600, while target 21 only
        // has 601, which is kept.
        assertEquals(Map.of(20L, 600L, 21L, 601L), api.findOutgoingDomainRelations(session,
                List.of(lib.getIElementVersionPO()), null).get(LIB).stream().collect(Collectors.toMap(
                        r -> r.getId().getToElementId(), r -> r.getId().getPickerId())));
        // Creating a relation from TC2 to OP returns the new relation's key with from and to as
        // given.
        XmElementRelationPO created = api.createRelation(TC2, RelationKind.OPERATION_REFERS, OP);
        assertEquals(OP, created.getId().getToElementId());
        assertEquals(TC2, created.getId().getFromElementId());
    }

    @Test
    void integrityChecksFindDeadLinksAmbiguitiesAndLostElements() throws Exception {
        // OP is the only element with a dead link: its refers relation to GONE.
        List<IdObjBranchVersion> deadLinks = api.getElementsWithDeadLinks();
        assertEquals(List.of(OP), deadLinks.stream().map(IdObjBranchVersion::getElementId).collect(Collectors.toList()));
        assertEquals(List.of(ModelFixture.GONE), api.getDeadLinks(deadLinks.get(0)).stream()
                .map(DeadLinkData::getToElementId).collect(Collectors.toList()));
        // Both test cases share test case id TC-1 and both short names are sn, so each pair is
        // reported as ambiguous.
        assertEquals(Set.of(TC1, TC2), ids(api.findElementsWithAmbiguousTestCaseId()));
        assertEquals(Set.of(SN1, SN2), ids(api.getAmbiguousShortnames()));
        // Gives every test case sync id S-1 and adds a non-generic system configuration, element
        // 15, visible through picker 600.
        sql("UPDATE XmElmtTestCase SET syncId='S-1'", "INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (15, 'sc-uuid', "
                + LIB + ", 0)", "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId,"
                + " lastWriteDate, lockv, generic) VALUES (15, 1, 1, " + ElementKind.SYSTEM_CONFIGURATION.getValue()
                + ", 'sc', " + PKG + ", 0, 0, false)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (600, 15, 1, 1)");
        assertEquals(List.of("sc-uuid"), api.findUUIDsOfNonGenericSystemConfigurations());
        assertEquals(Set.of(TC1, TC2), ids(api.findElementsWithAmbiguousSyncId()));
        assertEquals(Set.of(ModelFixture.LOST), ids(api.findLostElements()));
        // The list is filtered to LOST, so the check covers only its presence.
        assertEquals(List.of(ModelFixture.LOST), api.getElementsOutsideOfModelDomains().stream()
                .filter(id -> id == ModelFixture.LOST).collect(Collectors.toList()));
        // OP's dead link makes the check fail with the flag false; with true, the same call
        // returns normally.
        assertThrows(CheckFailedException.class, () -> api.checkElements(List.of(OP), false));
        api.checkElements(List.of(OP), true);
    }

    @Test
    void searchFindsByNameTextAndReference() throws Exception {
        ExamSearchCriteria byName = new ExamSearchCriteria();
        // The pattern uses % as a wildcard, as in SQL LIKE.
        byName.setNamePattern("tc%");
        // the test cases, and their sequence diagrams
        assertEquals(Set.of(String.valueOf(TC1), String.valueOf(TC2), TC1 + "_SD", TC2 + "_SD"),
                resultIds(api.findElementIdByCriteria(byName)));
        // Starting at ROOT, an ancestor of the package, yields the same four results.
        byName.setStartPackages(List.of(String.valueOf(ModelFixture.ROOT)));
        assertEquals(4, api.findElementIdByCriteria(byName).size());
        ReferenceSearchCriteria byReference = new ReferenceSearchCriteria();
        // Of the OPERATION_IMPLEMENTATION elements, only OP refers to TC1.
        byReference.setElementId(String.valueOf(TC1));
        byReference.setTypes(EnumSet.of(ElementKind.OPERATION_IMPLEMENTATION));
        assertEquals(Set.of(String.valueOf(OP)), resultIds(api.findElementIdByCriteria(byReference)));
        StringSearchCriteria byText = new StringSearchCriteria();
        // The text search finds OP through speed, the name of its argument.
        byText.setSearchPattern("%speed%");
        byText.setTypes(EnumSet.of(ElementKind.OPERATION_IMPLEMENTATION));
        assertEquals(Set.of(String.valueOf(OP)), resultIds(api.findElementIdByCriteria(byText)));
        // A criteria subclass that the bean has no search for.
        AbstractSearchCriteria unknown = new AbstractSearchCriteria() {
            private static final long serialVersionUID = 1L;
        };
        // the container hands on the refusal as a system exception
        EJBException refused = assertThrows(EJBException.class, () -> api.findElementIdByCriteria(unknown));
        assertTrue(refused.getCause() instanceof IllegalArgumentException, String.valueOf(refused.getCause()));
    }

    /**
     * Compares results by id only, ignoring their order.
     */
    private static Set<String> resultIds(List<SearchResult> results) {
        return results.stream().map(SearchResult::getId).collect(Collectors.toSet());
    }

    @Test
    void blobsAndCodeMetasAreFound() throws Exception {
        IFullNameFetcher name = () -> "File";
        // Text with a charset and a byte stream both create new blobs, and the different contents
        // give different SHA-1 values.
        GetBlobResult first = api.findOrCreateXmSharedReadonlyBlobPO("abc", StandardCharsets.UTF_8, name);
        assertTrue(first.isNewBlob());
        GetBlobResult fromStream = api.findOrCreateXmSharedReadonlyBlobPO(
                new ByteArrayInputStream("xyz".getBytes(StandardCharsets.UTF_8)), name);
        assertTrue(fromStream.isNewBlob());
        assertNotEquals(first.getSharedReadOnlyBlob().getContentRawSha1(),
                fromStream.getSharedReadOnlyBlob().getContentRawSha1());

        // Inserts blob row 1 carrying the hash of "abc", plus two code metas changed at times 100
        // and 200.
        sql("INSERT INTO XmSharedReadonlyBlob (id, contentSize, contentRawSha1) VALUES (1, 0, '"
                + first.getSharedReadOnlyBlob().getContentRawSha1() + "')",
                "INSERT INTO XmGenCodeMeta (id, elementId, subGeneratorId, actionId, codeKind, lastChangeDate, fileName)"
                        + " VALUES (31, 4, 1, 1, 0, 100, 'a.py'), (32, 4, 1, 2, 0, 200, 'b.py')");
        // The lookup by content finds row 1 by its hash rather than making a new blob.
        assertEquals(1, api.findOrCreateXmSharedReadonlyBlobPO("abc", StandardCharsets.UTF_8, name)
                .getSharedReadOnlyBlob().getId());
        // Only meta 32, changed at 200, is later than 150; meta 31, at 100, is not.
        assertEquals(List.of(32L), api.getCodeMetaIds(150));
        // Looked up by file names, both metas come back.
        assertEquals(Set.of(31L, 32L), Set.copyOf(api.getCodeMetaIds(List.of("a.py", "b.py"))));
        assertEquals("a.py", api.getCodeMetasByIds(session, List.of(31L)).get(31L).getFileName());
    }

    @Test
    void contextCallsWorkOnTheCurrentModel() throws Exception {
        // The expected version is the same value GeneratorModelAPITest writes back after its
        // refused login.
        assertEquals("5.0.k", api.getSchema().getSchemaVersion());
        // The named query takes a name, element kinds as shorts and picker ids, and returns
        // IdObjBranchVersion keys, which are resolved to names here.
        assertEquals(List.of("Pkg"), api.getNamedQueryResult("XmElementVersionPO.byNameAndElementKind",
                Map.of("name", "Pkg", "elementKind", List.of((short) ElementKind.PACKAGE.getValue()), "pickerId",
                        List.of(600L))).stream().map(id -> api.getElementById(((IdObjBranchVersion) id).getElementId())
                                .getName()).collect(Collectors.toList()));
        // These calls only have to complete without an exception; no result is checked.
        api.flushAndClearCurrentEntityManager();
        api.clearCurrentEntityManager(session);
        api.clearCache(MODEL);
    }
}
