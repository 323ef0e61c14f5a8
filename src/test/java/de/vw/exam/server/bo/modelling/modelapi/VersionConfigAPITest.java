/*
 * JUnit 5 tests for the VersionConfigAPILocal bean, which is looked up through its global JNDI
 * name. Before each test, ModelFixture seeds a model and returns a session, and every API call
 * then runs in that session. The fixture provides branch 1 "Main" of domain LIB, configuration 500
 * and its latest picker 600. Each test adds rows with sql(...), calls the API and checks either
 * the returned objects or raw table contents from rows(...), which renders each row as
 * comma-joined column text. Tests depend only on the fixture and their own inserts, never on one
 * another.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.messages;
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.cleaner.ReleaseConfigLocker;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModelDomainData;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.UnallowedReferredElmt;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.VersionConfigData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdUserElementRelation;
import de.vw.exam.server.data.design.po.types.IdVersionConfigLine;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.server.shared.common.exception.MissingRightException;
import de.vw.exam.server.shared.common.exception.NonExistentConfigurationException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.NonExistentObjectException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.AuthRight;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.Encoding;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;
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

/**
 * Most checks pair a get method, which throws for an unknown id, with a find method, which returns
 * null or leaves the id out of its result.
 */
class VersionConfigAPITest {
    /**
     * Milliseconds per day, 86,400,000; the 1000L literal keeps the product in long, which the
     * locker test needs because 100 * DAY is 8,640,000,000 and exceeds the int range.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;
    private VersionConfigAPILocal api;
    private String session;

    @BeforeEach
    void setUp() throws Exception {
        // Rebuilds the fixture data and returns the session id that is passed as the first
        // argument of every API call.
        session = ModelFixture.createWithSession();
        // Looked up again for each test, so no bean state is carried between tests by this field.
        api = lookup("java:global/exam/VersionConfigAPILocal");
    }

    /**
     * Builds an element-version id fixed on branch 1, which is the only branch holding versions in
     * these tests; for example, v(TC1, 2) is version 2 of test case 1 on branch 1.
     */
    private static IdObjBranchVersion v(long element, int version) {
        return new IdObjBranchVersion(element, 1, version);
    }

    /**
     * Sorted so that comparisons with List.of do not depend on the order in which the API returns
     * pickers.
     */
    private static List<Long> pickerIds(Collection<XmVersionPickerPO> pickers) {
        return pickers.stream().map(XmVersionPickerPO::getId).sorted().collect(Collectors.toList());
    }

    /**
     * Drops branch and version, so several versions of one element collapse into a single id in
     * the set.
     */
    private static Set<Long> elementIds(Collection<IdObjBranchVersion> ids) {
        return ids.stream().map(IdObjBranchVersion::getElementId).collect(Collectors.toSet());
    }

    @Test
    void elementVersionsAreFoundByElementVersionAndPicker() throws Exception {
        // test case 1 has a second version that no picker picks
        sql("INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                + " generic) VALUES (" + TC1 + ", 1, 2, " + ElementKind.TEST_CASE.getValue() + ", 'tc1 new', " + PKG
                + ", 0, 0, false)");
        // The fixture's version 1 and the inserted version 2 are both listed, whether or not any
        // picker picks them.
        assertEquals(List.of(1, 2), api.getVersions(session, TC1).stream().map(po -> po.getId().getVersionId()).sorted()
                .collect(Collectors.toList()));
        // The newest version is the inserted version 2, even though picker 600 still picks version
        // 1.
        assertEquals("tc1 new", api.getNewestElementVersion(session, TC1).getName());
        assertEquals(Set.of("tc1 new", "tc2"), api.findNewestElementVersion(session, Arrays.asList(TC1, TC2)).stream()
                .map(XmElementVersionPO::getName).collect(Collectors.toSet()));
        // Element 1234 does not exist, so the get variant throws while the find variant on the
        // next line returns null.
        assertThrows(NonExistentElementException.class, () -> api.getNewestElementVersion(session, 1234L));
        assertNull(api.findNewestElementVersion(session, 1234L));

        // The result is a map, so only its values are compared; the element-kind set limits the
        // lookup to test cases.
        assertEquals(Set.of("tc1", "tc2"), api.findElementVersionPOByIdVersions(session, List.of(v(TC1, 1), v(TC2, 1)),
                EnumSet.of(ElementKind.TEST_CASE)).values().stream().map(XmElementVersionPO::getName)
                .collect(Collectors.toSet()));
        // A direct version lookup reaches version 2 although no picker picks it.
        assertEquals("tc1 new", api.findElementByIdVersion(session, v(TC1, 2), null, true).getName());
        assertEquals("tc2", api.getElementByIdVersion(session, v(TC2, 1), null, false).getName());
        // Resolving through picker 600 yields version 1 ("tc1"), the version that picker picks,
        // not the newest one.
        assertEquals("tc1", api.findElementVersionPOByVersionPicker(session, TC1, 600L, null, false).getName());
        // GONE has no version picked by picker 600, so the lookup returns null instead of
        // throwing.
        assertNull(api.findElementVersionPOByVersionPicker(session, GONE, 600L, null, false));
        assertEquals(Set.of(TC1, TC2), elementIds(api.getVersionIdsByVersionPicker(session, List.of(600L),
                EnumSet.of(ElementKind.TEST_CASE))));
        XmElementVersionPO op = api.findElementVersionPOByIdVersion(session, v(OP, 1), null);
        // The containing element is resolved under picker 600; the operation's container is the
        // fixture class CLS.
        assertEquals(CLS, api.findContainingElementVersionPO(session, op, 600L, false).getId().getElementId());
        assertEquals(4, api.findHistoricChildren(session, PKG, EnumSet.of(ElementKind.TEST_CASE)).size());
        // Only test cases under PKG that picker 600 picks are returned, reduced here to element
        // ids.
        assertEquals(Set.of(TC1, TC2), elementIds(api.getContainedPOs(session, List.of(PKG),
                EnumSet.of(ElementKind.TEST_CASE), false, List.of(600L))));
        assertEquals(Set.of(SN1, SN2), elementIds(api.findAllIdsByKind(session, EnumSet.of(ElementKind.SHORT_NAME))));
    }

    @Test
    void branchesAndPickersAreFoundComparedCopiedAndDeleted() throws Exception {
        // branch 2 of the library; picker 601 publishes branch 1 and picks test case 1 only
        sql("INSERT INTO XmVersionBranch (id, name, domainId, visible, writable, lockv) VALUES (2, 'feature', " + LIB
                + ", true, true, 0)",
                "INSERT INTO XmElmt (id, uuid, lockv) VALUES (601, 'p601-uuid', 0)",
                "INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv, domainId)"
                        + " VALUES (601, 601, 'P', 1, 0, 0, " + LIB + ")",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (601, " + TC1
                        + ", 1, 1)");
        // Branch 1 comes from the fixture and branch 2 from the insert above; id 99 exists
        // nowhere.
        assertEquals("Main", api.findBranch(session, 1).getName());
        assertThrows(NonExistentObjectException.class, () -> api.getBranch(session, 99));
        // Unknown ids are dropped from the result map rather than raising an error.
        assertEquals(Set.of(1, 2), api.findBranches(session, List.of(1, 2, 99)).keySet());
        assertEquals(2, api.getDomainBranches(session, LIB).size());
        // Branch ids are grouped per domain; LIB now owns branches 1 and 2.
        assertEquals(Map.of(LIB, List.of(1, 2)), api.getDomainBranchIds(session, List.of(LIB)));

        // Configuration 500 has a direct line only for picker 600; picker 601 was created without
        // a configuration line.
        assertEquals(List.of(600L), pickerIds(api.getVersionPickersForConfigDirect(session, 500L, null)));
        assertEquals(List.of(600L), pickerIds(api.getEffectiveVersionPickersForConfig(session, 500L)));
        // Configuration 999 does not exist, so the effective lookup throws.
        assertThrows(NonExistentElementException.class, () -> api.getEffectiveVersionPickersForConfig(session, 999L));
        // Version 1 of TC1 is picked by fixture picker 600 and by the inserted picker 601.
        assertEquals(List.of(600L, 601L), api.getVersionPickersByElementVersionId(session, v(TC1, 1)));
        // The kind set keeps only LATEST pickers, so 601 drops out; a null last argument applies
        // no visibility filter.
        assertEquals(List.of(600L), pickerIds(api.getVersionPickers(session, 1, EnumSet.of(VersionPickerKind.LATEST), null)));
        assertEquals(List.of(600L, 601L), pickerIds(api.getVersionPickers(session, LIB,
                EnumSet.of(VersionPickerKind.LATEST, VersionPickerKind.LATEST_PUBLISHED), false)));
        assertEquals(List.of(600L), pickerIds(api.findVersionPicker(session, "Main", VersionPickerKind.LATEST)));
        assertEquals(601L, api.getVersionPicker(session, 1, VersionPickerKind.LATEST_PUBLISHED).getId());
        // Only uuids that exist are keys; "none" is left out.
        assertEquals(Map.of("p601-uuid", 601L), api.findVersionPickerIdsByUuids(session, List.of("p601-uuid", "none")));
        assertEquals(Set.of(600L, 601L), api.findVersionPickedElements(session, TC1, false).stream()
                .map(pe -> pe.getId().getPickerId()).collect(Collectors.toSet()));
        // GONE has no current picker, so it is absent from the map rather than mapped to null.
        assertEquals(Map.of(TC1, 600L), api.findCurrentPickerIds(session, List.of(TC1, GONE)));
        assertEquals(600L, api.getDomainPickerId(session, LIB, 500L));
        // TC2 is resolved to picker 600 within configuration 500.
        assertEquals(600L, api.getReleaseElementPickerId(session, TC2, 500L));

        // test case 2 is picked by the latest picker only, until it is copied to the published one
        assertEquals(Set.of(TC2), api.comparePickedElementVersions(session, 600L, 601L, List.of(TC1, TC2))
                .getIdsOfDifferentElements());
        // The map gives the element ids to compare per domain, and the second map gives the branch
        // per domain; before the copy, only TC2 differs.
        assertEquals(Set.of(TC2), api.compareLatest(session, Map.of(LIB, List.of(TC1, TC2)), Map.of(LIB, 1)));
        // Copies picker 600's choice for TC2 into picker 601; afterwards both pickers agree on TC1
        // and TC2, so the comparison that follows is empty.
        api.copyPickedElementVersions(session, 600L, 601L, List.of(TC2));
        assertEquals(Set.of(), api.compareLatest(session, Map.of(LIB, List.of(TC1, TC2)), Map.of(LIB, 1)));

        // a baseline goes with its picked versions and domain relations; on a hidden branch it is no visible picker
        sql("UPDATE XmVersionBranch SET visible=false WHERE id=2",
                "INSERT INTO XmElmt (id, uuid, lockv) VALUES (602, 'p602-uuid', 0)",
                "INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv, domainId)"
                        + " VALUES (602, 602, 'B', 2, 0, 0, " + LIB + ")",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (602, " + TC1
                        + ", 1, 1), (602, " + TC2 + ", 1, 1)",
                "INSERT INTO XmModelRelDomain2Domain (fromElementId, fromBranchId, fromVersionId, toElementId, pickerId)"
                        + " VALUES (" + LIB + ", 1, 1, 40, 602)");
        // With visibility true, baseline 602 on the now hidden branch 2 is left out, and picker
        // 601 is excluded by the kind set.
        assertEquals(List.of(600L), pickerIds(api.getVersionPickers(session, LIB,
                EnumSet.of(VersionPickerKind.LATEST, VersionPickerKind.RELEASE_BASELINE), true)));
        // The baseline is loaded by picker id and passed as an entity.
        api.deleteBaseline(session, api.getVersionPicker(session, 602L));
        // Each of the three UNION ALL branches yields a row for any remaining data, so an empty
        // result proves that the picks, the domain relation and the picker row are all gone; the
        // whole domain-relation table must be empty, so the fixture has no other rows in it.
        assertEquals(List.of(), rows("SELECT 1 FROM XmVersionRelPicker2Element WHERE pickerId=602 UNION ALL SELECT 1 FROM"
                + " XmModelRelDomain2Domain UNION ALL SELECT 1 FROM XmVersionPicker WHERE id=602"));

        // After this call only branch 1 remains; deleting branch 1 itself raises
        // OperationNotPossibleException.
        api.deleteBranch(session, 2);
        assertEquals(List.of("1"), rows("SELECT id FROM XmVersionBranch"));
        assertThrows(OperationNotPossibleException.class, () -> api.deleteBranch(session, 1));
    }

    /** Configuration 500 (main) is the base of 501 (derived); 502 is a release configuration. */
    private static void configurations() throws Exception {
        // The XML properties of 500 set the Python file encoding that getEffectiveDefaultEncoding
        // later reports for 501. Configuration 501 is given 500 as its base through
        // XmVersionConfigRel. Configuration 502 gets kind 'R', and the tests below find it as
        // RELEASE_CONFIG.
        sql("UPDATE XmVersionConfig SET name='main', uuid='mc-uuid', configKind='M', deletable=true, lastWriteBy='admin',"
                + " properties='<vc:VersionConfigPropertiesSO xmlns:vc=\"http://exam.vw.de/so/vc\""
                + " pythonFileEncoding=\"ISO_8859_1\"/>' WHERE id=500",
                "INSERT INTO XmVersionConfig (id, name, uuid, configKind, deletable) VALUES (501, 'derived', 'd-uuid', 'M',"
                        + " true), (502, 'release', 'r-uuid', 'R', true)",
                "INSERT INTO XmVersionConfigRel (configId, baseConfigId) VALUES (501, 500)");
    }

    @Test
    void configurationsAreLoadedFoundAndRelated() throws Exception {
        configurations();
        // The find variant returns null for an unknown configuration, while the get variant on the
        // next line throws.
        assertNull(api.findVersionConfig(session, 999L));
        assertThrows(NonExistentConfigurationException.class, () -> api.getVersionConfig(session, 999L));
        // Compared as a list, so the order of the returned configurations is part of what is
        // checked.
        assertEquals(List.of("derived", "main"), api.getVersionConfigs(session, List.of(501L, 500L)).stream()
                .map(XmVersionConfigPO::getName).collect(Collectors.toList()));
        assertEquals(Set.of(500L), api.findVersionConfigs(session, List.of(500L, 999L)).keySet());
        assertEquals(List.of(502L), api.getVersionConfigIDs(session, EnumSet.of(VersionConfigKind.RELEASE_CONFIG)));
        // Unknown names are left out of the map.
        assertEquals(Map.of("main", 500L, "derived", 501L), api.findVersionConfigIdsByNames(session,
                List.of("main", "derived", "none")));
        assertEquals(Map.of("r-uuid", 502L), api.findVersionConfigIdsByUuids(session, List.of("r-uuid")));
        // Only 500 has lastWriteBy set to 'admin' by configurations().
        assertEquals(List.of(500L), api.getVersionConfigByLastWriteBy(session, "admin"));
        assertEquals(List.of(500L), api.findBaseVersionConfigIds(session, 501L));
        assertEquals(List.of(501L), api.findDerivedVersionConfigIds(session, 500L));
        // Both the ancestor set and the descendant set include the starting configuration itself.
        assertEquals(Set.of(500L, 501L), api.findAncestorVersionConfigIds(session, List.of(501L)));
        assertEquals(Set.of(500L, 501L), api.findDescendantVersionConfigIds(session, 500L));
        // the derived configuration inherits the picker
        assertEquals(Set.of(500L, 501L), api.getVersionConfigsByElementVersionId(session, v(TC1, 1)));
        // Only 500 has a line for picker 600; with these flags, derived 501 is not counted.
        assertEquals(Set.of(500L), api.getVersionConfigsContainingPickerIds(session, List.of(600L), true, false));
        assertEquals(500L, api.getVersionConfigUsingWritablePicker(session, 600L).get(0).getId());
        assertEquals(List.of(500L), api.findVersionConfigIdsUsingBranch(session, 1, false));
        // Configuration 501 has no properties of its own, so it inherits ISO_8859_1 from base 500;
        // the pair names both the encoding and the configuration that supplies it.
        assertEquals(Map.of(501L, new Pair<>(Encoding.ISO_8859_1, 500L)), api.getEffectiveDefaultEncoding(session,
                List.of(501L)));

        assertEquals(500L, api.loadVersionConfiguration(session, 501L).getBaseConfigData().get(0).getConfigPOId());
        // The full load keys domains by picker id, so picker 600 maps to the fixture domain "Lib".
        VersionConfigData full = api.loadFullVersionConfiguration(session, 500L);
        assertEquals("Lib", full.getDomains().get(600L).getName());
        assertEquals(Set.of(1), full.getBranches().keySet());

        // Both lines are passed with line id 0, yet the rows get ids 1 and 2, so this call assigns
        // line numbers itself and does not keep the given ones.
        api.createConfigLines(session, List.of(new XmVersionConfigLinePO(new IdVersionConfigLine(501, (short) 0), 600, false),
                new XmVersionConfigLinePO(new IdVersionConfigLine(501, (short) 0), 601, false)));
        assertEquals(List.of("1,600", "2,601"), rows("SELECT id, pickerId FROM XmVersionConfigLine WHERE configId=501 ORDER BY id"));
        // Lines are removed by picker id within configuration 501, leaving only the line for
        // picker 601.
        api.deleteConfigLines(session, 501L, List.of(600L));
        assertEquals(List.of(601L), api.getConfigLinesForConfig(session, 501L).stream()
                .map(XmVersionConfigLinePO::getPickerId).collect(Collectors.toList()));

        // Third argument: bases to remove. Fourth argument: bases to add. Here base 500 is added
        // to 502, and the next call removes it again.
        api.saveVersionControlBases(session, 502L, List.of(), List.of(500L));
        assertEquals(List.of(500L), api.findBaseVersionConfigIds(session, 502L));
        api.saveVersionControlBases(session, 502L, List.of(500L), List.of());
        assertEquals(List.of(), api.findBaseVersionConfigIds(session, 502L));
        // a base that derives from the configuration is a cycle; a base with a writable latest picker is refused
        assertThrows(CheckFailedException.class, () -> api.checkVersionConfigRelations(session, 500L, List.of(501L)));
        api.checkVersionConfigRelations(session, 502L, List.of(500L));
        // Base 500 holds the writable latest picker 600 and is refused. Release configuration 502
        // has no configuration lines in this test and passes.
        assertThrows(CheckFailedException.class, () -> api.checkBaseConfigForLatestPickers(session, "new", List.of(500L)));
        api.checkBaseConfigForLatestPickers(session, "new", List.of(502L));
    }

    @Test
    void configurationsKeepRightsProblemsReleasesAndAreDeleted() throws Exception {
        configurations();
        // release configuration 502 of test suite 20 picks it with picker 610; campaign 21 calls the suite
        sql("UPDATE XmVersionConfig SET elementId=20 WHERE id=502",
                "INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (20, 'ts-uuid', " + LIB + ", 0), (21, 'cmp-uuid', "
                        + LIB + ", 0)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                        + " generic) VALUES (20, 1, 1, " + ElementKind.TEST_SUITE.getValue() + ", 'suite', " + PKG + ", 0, 0,"
                        + " false), (21, 1, 1, " + ElementKind.TEST_CAMPAIGN.getValue() + ", 'campaign', " + PKG + ", 0, 0, false)",
                "INSERT INTO XmElmtTestCampaign (elementId, branchId, versionId, lockv2, implSer) VALUES (21, 1, 1, 0,"
                        + " '<tp:TPTestCampaignSO xmlns:tp=\"http://exam.vw.de/so/tp\"><tu Ref=\"20\"/></tp:TPTestCampaignSO>')",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                        + " generic) VALUES (20, 1, 2, " + ElementKind.TEST_SUITE.getValue() + ", 'suite 2', " + PKG + ", 0, 0,"
                        + " false)",
                // the release configuration picks version 1 with picker 610 and the newer version 2 with picker 611
                "INSERT INTO XmVersionConfigLine (id, configId, pickerId, writable) VALUES (1, 502, 610, false), (2, 502, 611,"
                        + " false)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (610, 20, 1, 1),"
                        + " (611, 20, 1, 2), (600, 21, 1, 1)",
                "INSERT INTO XmGenSubState (subGeneratorId, configOrPickerId, actionScope, rebuildAll, schedule) VALUES"
                        + " (1, 500, 'C', 'N', 0), (1, 501, 'C', 'P', 0), (1, 502, 'C', 'N', 0)",
                "INSERT INTO XmGenModelInconsistency (id, creationDate, subGeneratorId, actionId, messageId, elementId,"
                        + " configOrPickerId) VALUES (901, 0, 1, 1, 1, " + TC1 + ", 500), (902, 0, 1, 1, 1, " + TC2 + ", 500)");
        // The element id is passed as a string; 502 is the only configuration tied to element 20.
        assertEquals(List.of(502L), api.findReleaseConfigs(session, "20").stream().map(XmVersionConfigPO::getId)
                .collect(Collectors.toList()));
        // The suite is reported under the name of version 2, which picker 611 picks.
        assertEquals(List.of("suite 2"), api.findTestSuitesWithReleaseConfigs(session, LIB, false).stream()
                .map(IElement::getName).collect(Collectors.toList()));
        // Campaign 21 refers to suite 20 in its stored XML and is picked by picker 600 of
        // configuration 500.
        assertEquals(List.of(v(21, 1)), api.findTestCampaignByCalledTestSuite(session, 20L, 500L));
        // With both filters null, the keys are configuration entities and release configuration
        // 502 is not among them.
        assertEquals(Set.of(500L, 501L), api.findVersionConfigs(session, null, null).keySet().stream()
                .map(XmVersionConfigPO::getId).collect(Collectors.toSet()));

        api.triggerRebuildAll(session, 500L);
        // After the trigger on 500, its rebuildAll value changes from N to R, derived 501 changes
        // from P to S, and release 502 keeps N.
        assertEquals(List.of("500,R", "501,S", "502,N"), rows("SELECT configOrPickerId, rebuildAll FROM XmGenSubState ORDER BY 1"));
        api.cloneCurrentProblems(session, 502L, List.of(TC1));
        // Only the problem of TC1 is cloned, and it is attached to 502; the id < 900 filter hides
        // the original rows 901 and 902, so the clone got a new, lower id.
        assertEquals(List.of(TC1 + ",502"), rows("SELECT elementId, configOrPickerId FROM XmGenModelInconsistency WHERE id < 900"));

        assertTrue(api.isVisibleConfig(session, 501L, true));
        // Adds the ADMIN and READABLE rights of user 1 on 501; the map value later turns false
        // once ADMIN alone is removed, so it follows that right.
        api.updateModelConfigurationRights(session, List.of(new XmAuthRelUser2ElementPO(new IdUserElementRelation(1, 501,
                AuthRight.ADMIN)), new XmAuthRelUser2ElementPO(new IdUserElementRelation(1, 501, AuthRight.READABLE))), List.of());
        assertEquals(Map.of(1, true), api.findVersionConfigSubjectIds(session, 501L, null, false));
        api.updateModelConfigurationRights(session, List.of(), List.of(new IdUserElementRelation(1, 501, AuthRight.ADMIN)));
        assertEquals(Map.of(1, false), api.findVersionConfigSubjectIds(session, 501L, null, false));
        sql("INSERT INTO XmAuthUser (id, name, kind) VALUES (62, 'group', 'G'), (63, 'circle', 'C')",
                "INSERT INTO XmAuthRelUser2Element (userId, elementId, authRight) VALUES (62, 501, 'A'), (63, 501, 'R')");
        // The element kind narrows the subjects: user 1 only for USER, group 62 for USER_GROUP and
        // circle 63 for USER_CIRCLE.
        assertEquals(Map.of(1, false), api.findVersionConfigSubjectIds(session, 501L, ElementKind.USER, false));
        assertEquals(Map.of(62, true), api.findVersionConfigSubjectIds(session, 501L, ElementKind.USER_GROUP, false));
        assertEquals(Map.of(63, false), api.findVersionConfigSubjectIds(session, 501L, ElementKind.USER_CIRCLE, false));

        // Deleting 501 also removes its base relation and every rights row, because 501 was the
        // only configuration that had them.
        api.deleteModelConfiguration(session, api.getVersionConfig(session, 501L));
        assertEquals(List.of("500", "502"), rows("SELECT id FROM XmVersionConfig ORDER BY id"));
        assertEquals(List.of(), rows("SELECT * FROM XmVersionConfigRel"));
        assertEquals(List.of(), rows("SELECT * FROM XmAuthRelUser2Element"));
        // the session works in configuration 500
        assertThrows(OperationNotPossibleException.class, () -> api.deleteModelConfiguration(session,
                api.getVersionConfig(session, 500L)));
    }

    @Test
    void modelDomainsAreCreatedRelatedCheckedAndDeleted() throws Exception {
        // domain 40, picked by picker 640 of the configuration, holds test case 41, which refers to test case 1
        sql("INSERT INTO XmModelDomain (id) VALUES (" + LIB + "), (40)",
                "INSERT INTO XmElmt (id, uuid, domainId, lockv) VALUES (40, 'd40-uuid', 40, 0), (41, 't41-uuid', 40, 0),"
                        + " (640, 'p640-uuid', NULL, 0)",
                "INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv, domainId)"
                        + " VALUES (640, 640, 'L', 1, 0, 0, 40)",
                "INSERT INTO XmVersionConfigLine (id, configId, pickerId, writable) VALUES (2, 500, 640, true)",
                "INSERT INTO XmElmtVersion (elementId, branchId, versionId, elementKind, name, parentId, lastWriteDate, lockv,"
                        + " generic) VALUES (40, 1, 1, " + ElementKind.LIBRARY.getValue() + ", 'Lib40', 1, 0, 0, false),"
                        + " (41, 1, 1, " + ElementKind.TEST_CASE.getValue() + ", 'tc41', 40, 0, 0, false)",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) VALUES (640, 40, 1, 1),"
                        + " (640, 41, 1, 1), (600, 40, 1, 1)",
                "INSERT INTO XmRelation (fromElementId, fromBranchId, fromVersionId, toElementId, relationKind) VALUES"
                        + " (41, 1, 1, " + TC1 + ", " + RelationKind.OPERATION_REFERS.getValue() + "), (40, 1, 1, " + LIB
                        + ", " + RelationKind.DOMAIN_TO_DOMAIN.getValue() + ")",
                "INSERT INTO XmModelRelDomain2Domain (fromElementId, fromBranchId, fromVersionId, toElementId, pickerId)"
                        + " VALUES (40, 1, 1, " + LIB + ", 640)");
        sql(ModelFixture.CIRCLE);
        // Test case 41 of domain 40 refers to TC1 of LIB while no domain is allowed, so it is
        // reported together with the picker (600) through which the referred element was resolved;
        // 10 is passed as the limit argument.
        List<UnallowedReferredElmt> unallowed = api.findUnallowedRelations(session, 40L, List.of(), 10);
        assertEquals(1, unallowed.size());
        assertEquals(v(41, 1), unallowed.get(0).getId());
        assertEquals(Map.of(TC1, 600L), unallowed.get(0).getReferredElmts());
        // Allowing LIB removes the only offending reference.
        assertEquals(List.of(), api.findUnallowedRelations(session, 40L, List.of(LIB), 10));
        // The per-version variant returns only the referred-element map for version 1 of test case
        // 41.
        assertEquals(Map.of(TC1, 600L), api.findUnallowedRelations(session, v(41, 1), List.of()));
        assertEquals(Map.of(), api.findUnallowedRelations(session, v(41, 1), List.of(LIB)));
        // Domain 40, seen through picker 640, refers only to LIB.
        assertEquals(Set.of(LIB), api.findReferencedModelDomainIds(session, Map.of(40L, 640L)));
        // a picker-specific copy of a domain relation is the stored one where there is one
        XmModelDomainRelationPO general = new XmModelDomainRelationPO();
        // The general relation carries picker id 0; the two calls below return it specialised to
        // 640, which has a stored row, and to 600, which has none.
        general.setId(new IdVersionRelation(40, 1, 1, LIB, 0));
        assertEquals(640L, api.createPickerSpecificDomRelation(session, 640L, general).getId().getPickerId());
        assertEquals(600L, api.createPickerSpecificDomRelation(session, 600L, general).getId().getPickerId());

        // Domain 30 is saved with LIB passed to the fixture builder, and the created elements are
        // returned.
        List<IElement> created = api.saveModelDomains(session, List.of(ModelFixture.newDomain(30, "Lib30", LIB)), new ParentHierarchy());
        assertEquals(List.of("Lib30"), created.stream().map(IElement::getName).collect(Collectors.toList()));
        api.saveModelDomainsOnImport(session, List.of(ModelFixture.newDomain(31, "Lib31")), new ParentHierarchy());
        // Each new domain element belongs to itself: its domainId equals its own id.
        assertEquals(List.of("30,30", "31,31"), rows("SELECT id, domainId FROM XmElmt WHERE id IN (30, 31) ORDER BY id"));
        // Saving creates two pickers for each domain, with kinds 'L' and 'P', on both save paths.
        assertEquals(List.of("30,L", "30,P", "31,L", "31,P"), rows("SELECT domainId, pickerKind FROM XmVersionPicker"
                + " WHERE domainId IN (30, 31) ORDER BY 1, 2"));
        // Domain 30, built with LIB, gets a relation to LIB.
        assertEquals(List.of(LIB + ""), rows("SELECT toElementId FROM XmRelation WHERE fromElementId=30"));
        // the current user administers the domain, which no other user or group does
        assertEquals(List.of("1A", "1R", "1V", "1W", "51V"), rows("SELECT userId || authRight FROM XmAuthRelUser2Element"
                + " WHERE elementId=30 ORDER BY 1"));

        // Deleting the domains removes their XmModelDomain rows and their pickers; LIB and 40
        // stay.
        api.deleteModelDomains(session, List.of(30L, 31L));
        assertEquals(List.of(LIB + "", "40"), rows("SELECT id FROM XmModelDomain ORDER BY id"));
        assertEquals(List.of(), rows("SELECT id FROM XmVersionPicker WHERE domainId IN (30, 31)"));
    }

    @Test
    void modelDomainsNeedTheWriteRightOnTheirParentWithOrWithoutConfiguration() throws Exception {
        // user bob belongs to group 61, which may only view and read the library
        sql("INSERT INTO XmAuthUser (id, name, domain, kind) VALUES (60, 'bob', 'exam', 'U'), (61, 'readers', NULL, 'G')",
                "INSERT INTO XmAuthRelUser2Group (groupId, memberId) VALUES (61, 60)",
                "INSERT INTO XmAuthRelUser2Element (userId, elementId, authRight) VALUES (61, " + LIB + ", 'V'), (61, " + LIB
                        + ", 'R')");
        // The generator API is used only to log the second user in, which gives a session separate
        // from the fixture's.
        GeneratorModelAPILocal gen = lookup("java:global/exam/GeneratorModelAPILocal");
        String bob = gen.login(MODEL, "bob", "exam", "de", "client-2");
        ModelDomainData domain = ModelFixture.newDomain(30, "Lib30");
        // The new domain is placed under PKG, where the group has only the rights 'V' and 'R'.
        domain.getPackagePO().setParentId(PKG);
        assertThrows(MissingRightException.class, () -> api.saveModelDomains(bob, List.of(domain), new ParentHierarchy()));
        // The UPDATE has no WHERE clause, so every session, including the second user's, now works
        // in configuration 500, and the save is refused again.
        sql("UPDATE XmSession SET configId=500");
        assertThrows(MissingRightException.class, () -> api.saveModelDomains(bob, List.of(domain), new ParentHierarchy()));
    }

    @Test
    void versionControlObjectsAreSaved() throws Exception {
        XmVersionBranchPO branch = new XmVersionBranchPO();
        branch.setId(7);
        branch.setName("hotfix");
        branch.setDomainId(LIB);
        // The list overload saves branch 7 with domain LIB.
        api.saveVersionControlObjects(session, List.of(branch));
        XmVersionBranchPO other = new XmVersionBranchPO();
        other.setId(8);
        other.setName("other");
        // This overload saves a branch together with configuration lines; line id 5 is stored as
        // given, unlike createConfigLines, which renumbers lines.
        api.saveVersionControlObjects(session, other, List.of(new XmVersionConfigLinePO(new IdVersionConfigLine(500,
                (short) 5), 601, false)));
        // Branch 8 was saved without a domain, so its domainId reads back as null.
        assertEquals(List.of("1,Main," + LIB, "7,hotfix," + LIB, "8,other,null"), rows("SELECT id, name, domainId FROM XmVersionBranch"
                + " ORDER BY id"));
        assertEquals(List.of("1,600", "5,601"), rows("SELECT id, pickerId FROM XmVersionConfigLine ORDER BY id"));
    }

    @Test
    void elementVersionsAreDuplicatedDeletedAndChangedWithTheirRelations() throws Exception {
        // the published picker 601 picks the same versions as the latest one
        sql("INSERT INTO XmElmt (id, uuid, lockv) VALUES (601, 'p601-uuid', 0)",
                "INSERT INTO XmVersionPicker (id, elementId, pickerKind, targetBranchId, lastWriteDate, lockv, domainId)"
                        + " VALUES (601, 601, 'P', 1, 0, 0, " + LIB + ")",
                "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId) SELECT 601, elementId,"
                        + " branchId, versionId FROM XmVersionRelPicker2Element WHERE pickerId=600");
        // The operation refers both to TC1 and to GONE, which has no picked version.
        assertEquals(Set.of(TC1, GONE), api.findRelationsFrom(session, v(OP, 1), EnumSet.of(RelationKind.OPERATION_REFERS))
                .stream().map(r -> r.getId().getToElementId()).collect(Collectors.toSet()));

        // Creates version 3 of TC1, copying its test-case row (same testCaseId) and its outgoing
        // relations to TC2 and element 14.
        api.duplicateElementVersionWithRelations(session, v(TC1, 1), ElementKind.TEST_CASE, 3, 1);
        assertEquals(List.of("1,TC-1", "3,TC-1"), rows("SELECT versionId, testCaseId FROM XmElmtTestCase WHERE elementId=" + TC1
                + " ORDER BY 1"));
        assertEquals(List.of(TC2 + "", "14"), rows("SELECT toElementId FROM XmRelation WHERE fromElementId=" + TC1
                + " AND fromVersionId=3 ORDER BY 1"));
        // Version 3 is removed together with its relations; SN2 is deleted as a short name, which
        // removes its only version.
        api.deleteElementVersionWithRelations(session, v(TC1, 3), ElementKind.TEST_CASE);
        api.deleteElementVersionWithRelations(session, v(SN2, 1), ElementKind.SHORT_NAME);
        assertEquals(List.of(), rows("SELECT 1 FROM XmElmtVersion WHERE versionId=3 OR elementId=" + SN2));
        assertEquals(List.of(), rows("SELECT 1 FROM XmRelation WHERE fromVersionId=3"));

        // a relation change of a published version makes a new latest version, with the relations but the excluded one
        IElement tc1 = api.findElementByIdVersion(session, v(TC1, 1), null, true);
        List<XmElementRelationPO> relations = api.findRelationsFrom(session, v(TC1, 1), EnumSet.allOf(RelationKind.class));
        // The relation from TC1 to TC2 is the one that must not be carried into the new version.
        IdRelation excluded = relations.stream().filter(r -> r.getId().getToElementId() == TC2).findFirst().get().getId();
        // Picker 600 moves to the new version 2 of TC1 while published picker 601 stays on version
        // 1. The new version keeps every relation except the excluded one, so only the relation to
        // 14 remains.
        api.prepareElementRelationChange(session, tc1, relations, List.of(excluded));
        assertEquals(List.of("1", "2"), rows("SELECT versionId FROM XmElmtTestCase WHERE elementId=" + TC1 + " ORDER BY 1"));
        assertEquals(List.of("600,2", "601,1"), rows("SELECT pickerId, versionId FROM XmVersionRelPicker2Element WHERE"
                + " elementId=" + TC1 + " ORDER BY 1"));
        assertEquals(List.of("14"), rows("SELECT toElementId FROM XmRelation WHERE fromElementId=" + TC1 + " AND fromVersionId=2"));

        // Sets version 2 of TC1 and version 1 of TC2 to RELEASED; version 1 of TC1 keeps a null
        // state.
        api.setTestCaseState(session, List.of(api.findElementByIdVersion(session, v(TC1, 2), null, true).getDetail(),
                api.findElementByIdVersion(session, v(TC2, 1), null, true).getDetail()), TestCaseState.RELEASED);
        assertEquals(List.of("null", "released", "released"), rows("SELECT testCaseState FROM XmElmtTestCase ORDER BY elementId,"
                + " versionId"));
        // A package version is not a test case, so the state change is refused.
        assertThrows(OperationNotPossibleException.class, () -> api.setTestCaseState(session,
                List.of(api.findElementVersionPOByIdVersion(session, v(PKG, 1), null)), TestCaseState.RELEASED));
    }

    @Test
    void releaseConfigLockerLocksOldReleaseConfigurations() throws Exception {
        // Creation dates are set relative to the current time, so the age checks hold whenever the
        // test runs.
        long now = System.currentTimeMillis();
        // 501 is an old release, 502 a recent release and 503 an old model configuration; fixture
        // configuration 500 has no deletable value.
        sql("INSERT INTO XmVersionConfig (id, name, configKind, deletable, creationDate) VALUES"
                + " (501, 'old release', 'R', true, " + (now - 100 * DAY) + "),"
                + " (502, 'new release', 'R', true, " + (now - DAY) + "),"
                + " (503, 'old model', 'M', true, " + (now - 100 * DAY) + ")");
        ReleaseConfigLocker locker = lookup("java:global/exam/ReleaseConfigLocker");
        // The locker method is invoked directly with null. Only the old release 501 is turned
        // undeletable; the recent release 502, model configuration 503 and fixture 500 keep their
        // values.
        locker.timout(null);
        assertEquals(List.of("500,null", "501,f", "502,t", "503,t"),
                rows("SELECT id, deletable FROM XmVersionConfig ORDER BY id"));
        // The finish message reports a count of 1 for the model, matching the single locked
        // configuration 501.
        assertEquals(1, messages("Locking ReleaseConfigurations against deletion finished for " + MODEL + ": 1").size());
    }
}
