/*
 * Declares the in-process contract for the versioning layer, building on IVersionConfigAPI. It
 * handles element versions addressed as IdObjBranchVersion, branches addressed by int ids, version
 * pickers, version configurations with their config lines, and model domains. Every method takes
 * the caller's session id first. Look-ups come in get and find pairs; getNewestElementVersion,
 * getVersionPicker(Long) and getElementByIdVersion declare NonExistentElementException, while the
 * find forms do not. The remaining calls save, delete, duplicate, compare and check these objects,
 * and the check calls report failure by throwing CheckFailedException.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.PickedElementComparison;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModelDomainData;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.UnallowedReferredElmt;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.VersionConfigData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdUserElementRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.Encoding;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local interface of the version API (java:global/exam/VersionConfigAPILocal): versions, branches,
 * pickers, configurations and model domains.
 */
public interface VersionConfigAPILocal extends IVersionConfigAPI {
    /**
     * Declares NonExistentElementException for an unknown element, while findNewestElementVersion
     * below declares none.
     */
    XmElementVersionPO getNewestElementVersion(String sessionId, Long elementId) throws NonExistentElementException;

    XmElementVersionPO findNewestElementVersion(String sessionId, Long elementId);

    /**
     * The collection form returns a List rather than a map, so callers match versions to ids
     * through the returned POs.
     */
    List<XmElementVersionPO> findNewestElementVersion(String sessionId, Collection<Long> elementIds);

    /**
     * Branch ids are primitive ints, unlike the Long ids of elements, pickers and configurations;
     * findBranch and getBranch share a signature, and neither declares a checked exception.
     */
    XmVersionBranchPO findBranch(String sessionId, int id);

    XmVersionBranchPO getBranch(String sessionId, int id);

    /**
     * Keyed by Integer branch id, to match the int ids used for branches.
     */
    Map<Integer, XmVersionBranchPO> findBranches(String sessionId, Collection<Integer> ids);

    List<XmVersionBranchPO> getDomainBranches(String sessionId, Long domainId);

    /**
     * Maps each domain id to a list of Integer branch ids; it is the id-only counterpart of
     * getDomainBranches and works for many domains at once.
     */
    Map<Long, List<Integer>> getDomainBranchIds(String sessionId, Collection<Long> domainIds);

    List<IdObjBranch> getIdObjBranch(String sessionId, Collection<Long> elementIds);

    /**
     * The direct form is filtered by picker kinds, while the effective forms below take no kinds
     * and return a Set, so a picker reached more than once is listed once.
     */
    List<XmVersionPickerPO> getVersionPickersForConfigDirect(String sessionId, Long configId, Collection<VersionPickerKind> pickerKinds);

    Set<XmVersionPickerPO> getEffectiveVersionPickersForConfig(String sessionId, Long configId);

    Set<XmVersionPickerPO> getEffectiveVersionPickersForConfigs(String sessionId, Collection<Long> configIds);

    Map<Long, Pair<Encoding, Long>> getEffectiveDefaultEncoding(String sessionId, Collection<Long> configIds);

    VersionConfigData loadVersionConfiguration(String sessionId, Long configId);

    VersionConfigData loadFullVersionConfiguration(String sessionId, Long configId);

    /**
     * Keyed by element version with a List per key, so one version can have several picked-element
     * entries; includeMarkedDeleted plays the same role in all three picked-element look-ups.
     */
    Map<IdObjBranchVersion, List<XmVersionPickedElementPO>> findVersionPickedElements(String sessionId, Collection<IdObjBranchVersion> ids, boolean includeMarkedDeleted);

    XmVersionPickedElementPO findVersionPickedElement(String sessionId, Long elementId, Long versionPickerId, boolean includeMarkedDeleted);

    Map<Long, XmVersionPickedElementPO> findVersionPickedElementsMap(String sessionId, Collection<Long> elementIds, Long versionPickerId, boolean includeMarkedDeleted);

    Set<Long> getVersionConfigsByElementVersionId(String sessionId, IdObjBranchVersion elementVersionId);

    List<XmVersionConfigPO> getVersionConfigUsingWritablePicker(String sessionId, long versionPickerId);

    /**
     * writable is a boxed Boolean, unlike the primitive flags elsewhere, so null can be passed;
     * checkInheritance is a primitive boolean.
     */
    Set<Long> getVersionConfigsContainingPickerIds(String sessionId, Collection<Long> versionPickerIds, Boolean writable, boolean checkInheritance);

    Set<Long> getVersionConfigContainingPickerId(String sessionId, long versionPickerId);

    Set<Long> getVersionConfigContainingPickerIds(String sessionId, Collection<Long> versionPickerIds);

    List<Long> getVersionConfigByLastWriteBy(String sessionId, String lastWriteBy);

    List<Long> getVersionPickersByElementVersionId(String sessionId, IdObjBranchVersion elementVersionId);

    Map<Long, XmVersionPickerPO> findVersionPickers(String sessionId, Collection<Long> versionPickerIds);

    /**
     * Throws NonExistentElementException for an unknown picker id, whereas findVersionPickers
     * above takes many ids and declares nothing.
     */
    XmVersionPickerPO getVersionPicker(String sessionId, Long versionPickerId) throws NonExistentElementException;

    /**
     * The branch-based form takes a boxed Boolean for visiblePickersOnly, while the domain-based
     * form below takes a primitive boolean.
     */
    List<XmVersionPickerPO> getVersionPickers(String sessionId, int branchId, Collection<VersionPickerKind> pickerKinds, Boolean visiblePickersOnly);

    List<XmVersionPickerPO> getVersionPickers(String sessionId, Collection<Long> domainIds, Collection<VersionPickerKind> pickerKinds, boolean visiblePickersOnly);

    List<XmVersionPickerPO> findVersionPicker(String sessionId, String branchName, VersionPickerKind kind);

    /**
     * Takes a single kind and returns one picker, unlike the list-returning forms above, which
     * take several kinds.
     */
    XmVersionPickerPO getVersionPicker(String sessionId, int branchId, VersionPickerKind kind);

    Map<Long, IElement> getElementsByIdVersions(String sessionId, Collection<IdObjBranchVersion> ids, Collection<ElementKind> elementKinds, boolean loadDetail);

    /**
     * Declares both NonExistentElementException and ElementKindMismatchException, whereas
     * findElementByIdVersion and findElementsByIdVersions declare only the kind mismatch.
     */
    IElement getElementByIdVersion(String sessionId, IdObjBranchVersion id, Collection<ElementKind> elementKinds, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException;

    XmVersionConfigPO findVersionConfig(String sessionId, Long id);

    XmVersionConfigPO getVersionConfig(String sessionId, Long id);

    /**
     * getVersionConfigs returns a List, while findVersionConfigs below returns a map keyed by
     * configuration id.
     */
    List<XmVersionConfigPO> getVersionConfigs(String sessionId, Collection<Long> ids);

    Map<Long, XmVersionConfigPO> findVersionConfigs(String sessionId, Collection<Long> ids);

    List<Long> getVersionConfigIDs(String sessionId, Collection<VersionConfigKind> versionConfigKinds);

    /**
     * The name and UUID look-ups return maps keyed by the given string, so each requested name or
     * UUID can be matched to its id.
     */
    Map<String, Long> findVersionConfigIdsByNames(String sessionId, Collection<String> versionConfigNames);

    Map<String, Long> findVersionConfigIdsByUuids(String sessionId, Collection<String> versionConfigUuids);

    Map<String, Long> findVersionPickerIdsByUuids(String sessionId, Collection<String> versionPickerUuids);

    List<XmVersionConfigLinePO> getConfigLinesForConfig(String sessionId, Long configId);

    Map<IdObjBranchVersion, IElement> findElementsByIdVersions(String sessionId, Collection<IdObjBranchVersion> ids, Collection<ElementKind> elementKinds, boolean loadDetail) throws ElementKindMismatchException;

    IElement findElementByIdVersion(String sessionId, IdObjBranchVersion id, Collection<ElementKind> elementKinds, boolean loadDetail) throws ElementKindMismatchException;

    Map<IdObjBranchVersion, XmElementVersionPO> findElementVersionPOByIdVersions(String sessionId, Collection<IdObjBranchVersion> ids, Collection<ElementKind> elementKinds) throws ElementKindMismatchException;

    XmElementVersionPO findElementVersionPOByIdVersion(String sessionId, IdObjBranchVersion id, Collection<ElementKind> elementKinds) throws ElementKindMismatchException;

    /**
     * Resolves an element through a picker instead of through a version id, and declares
     * ElementKindMismatchException like the other PO look-ups.
     */
    XmElementVersionPO findElementVersionPOByVersionPicker(String sessionId, Long elementId, Long versionPickerId, Collection<ElementKind> elementKinds, boolean includeMarkedDeleted) throws ElementKindMismatchException;

    List<IdObjBranchVersion> getVersionIdsByVersionPicker(String sessionId, Collection<Long> pickerIds, Collection<ElementKind> elementKinds);

    XmElementVersionPO findContainingElementVersionPO(String sessionId, XmElementVersionPO containee, Long versionPickerId, boolean includeMarkedDeleted);

    /**
     * This overload works from the containee's kind and parent id instead of from a containee PO.
     */
    XmElementVersionPO findContainingElementVersionPO(String sessionId, ElementKind containeeElementKind, Long parentId, Long versionPickerId, boolean includeMarkedDeleted);

    List<XmElementVersionPO> findHistoricChildren(String sessionId, Long parentId, Collection<ElementKind> includedTypes);

    /**
     * Takes Object varargs, so any mix of version-control POs can be passed in one call, but the
     * compiler does not check their types.
     */
    void saveVersionControlObjects(String sessionId, Object... elements);

    /**
     * Both collections hold Long ids for the given configuration, one of ids to delete and one of
     * ids to create.
     */
    void saveVersionControlBases(String sessionId, Long versionConfigId, Collection<Long> toDelete, Collection<Long> toCreate);

    List<IElement> saveModelDomains(String sessionId, Collection<ModelDomainData> modelDomainData, ParentHierarchy parentHierarchy);

    List<IElement> saveModelDomainsOnImport(String sessionId, Collection<ModelDomainData> modelDomainData, ParentHierarchy parentHierarchy);

    void deleteModelDomains(String sessionId, Collection<Long> modelDomainIds);

    Set<Long> findReferencedModelDomainIds(String sessionId, Map<Long, Long> sourceDomains);

    boolean isVisibleConfig(String sessionId, Long configId, boolean adminRequired);

    void deleteModelConfiguration(String sessionId, XmVersionConfigPO config);

    void deleteBranch(String sessionId, int branchId);

    void deleteBaseline(String sessionId, XmVersionPickerPO baseline);

    void deleteElementVersionWithRelations(String sessionId, IdObjBranchVersion elementVersion, ElementKind kind);

    /**
     * The caller supplies the new version number and the target branch as ints, and gets back the
     * new XmElementVersionPO.
     */
    XmElementVersionPO duplicateElementVersionWithRelations(String sessionId, IdObjBranchVersion elementVersionToDuplicate, ElementKind kind, int newVersionId, int branchId);

    /**
     * Keyed by XmVersionConfigPO with a Boolean per configuration; both subject-id collections
     * hold Integer ids.
     */
    Map<XmVersionConfigPO, Boolean> findVersionConfigs(String sessionId, Collection<Integer> associatedSubjectIds, Collection<Integer> currentUserSubjectIds);

    List<XmVersionConfigPO> findReleaseConfigs(String sessionId, String testSuiteId);

    List<Long> findDerivedVersionConfigIds(String sessionId, Long parentConfigId);

    /**
     * Ancestors are found for many children at once and returned as a Set, so shared ancestors
     * appear once; descendants below start from a single parent.
     */
    Set<Long> findAncestorVersionConfigIds(String sessionId, Collection<Long> childrenIds);

    Set<Long> findDescendantVersionConfigIds(String sessionId, Long parentConfigId);

    List<Long> findVersionConfigIdsUsingBranch(String sessionId, Integer branchId, boolean includeReleaseConfigs);

    Map<Integer, Boolean> findVersionConfigSubjectIds(String sessionId, Long modelConfigId, ElementKind subjectType, boolean adminOnly);

    /**
     * maxResultSize limits the returned list; each UnallowedReferredElmt holds one referring
     * element version together with the elements it refers to.
     */
    List<UnallowedReferredElmt> findUnallowedRelations(String sessionId, Long srcDomainId, Collection<Long> allowedDomainIds, int maxResultSize);

    Map<Long, Long> findUnallowedRelations(String sessionId, IdObjBranchVersion id, Collection<Long> domainIds);

    /**
     * Both picker ids are primitive longs, so null cannot be passed for either.
     */
    void copyPickedElementVersions(String sessionId, long fromPickerId, long toPickerId, Collection<Long> elementIds);

    PickedElementComparison comparePickedElementVersions(String sessionId, Long pickerId1, Long pickerId2, Collection<Long> ids);

    XmModelDomainRelationPO createPickerSpecificDomRelation(String sessionId, long pickerId, XmModelDomainRelationPO defaultDomRelation);

    void createConfigLines(String sessionId, Collection<XmVersionConfigLinePO> configLines);

    void deleteConfigLines(String sessionId, Long modelConfigId, Collection<Long> pickerIds);

    void updateModelConfigurationRights(String sessionId, Collection<XmAuthRelUser2ElementPO> rightsToGrant, Collection<IdUserElementRelation> rightsToRevoke);

    List<IdObjBranchVersion> findTestCampaignByCalledTestSuite(String sessionId, Long testSuiteId, Long modelConfigId);

    Map<Long, Long> findCurrentPickerIds(String sessionId, Collection<Long> elementIds);

    /**
     * Two compareLatest forms exist: one works from element version POs, the other from a map of
     * Long lists and a map of Integer values; both return a Set of Long ids.
     */
    Set<Long> compareLatest(String sessionId, Collection<? extends IElementVersionPO> elements);

    Set<Long> compareLatest(String sessionId, Map<Long, List<Long>> domainMap, Map<Long, Integer> branchMap);

    List<IdObjBranchVersion> getContainedPOs(String sessionId, Collection<Long> rootIds, Collection<ElementKind> includedTypes, boolean includeDeletedElements, Collection<Long> pickerIds);

    List<XmElementRelationPO> findRelationsFrom(String sessionId, IdObjBranchVersion id, Collection<RelationKind> relationKinds);

    void prepareElementRelationChange(String sessionId, IElement element, Collection<XmElementRelationPO> relations, Collection<IdRelation> excludeList);

    void cloneCurrentProblems(String sessionId, Long releaseConfigId, Collection<Long> releaseElementIds);

    void triggerRebuildAll(String sessionId, Long configId);

    /**
     * Both check calls return nothing on success and throw the checked CheckFailedException on
     * failure, so callers must catch it to carry on.
     */
    void checkVersionConfigRelations(String sessionId, Long configId, Collection<Long> parentConfigIds) throws CheckFailedException;

    void checkBaseConfigForLatestPickers(String sessionId, String configName, Collection<Long> parentConfigIds) throws CheckFailedException;

    Long getDomainPickerId(String sessionId, Long domainId, Long configId);

    Long getReleaseElementPickerId(String sessionId, Long elementId, Long configId);

    Collection<IElement> findTestSuitesWithReleaseConfigs(String sessionId, Long domainId, boolean loadDetail);

    void setTestCaseState(String sessionId, List<IElementVersionPO> elements, TestCaseState newState);

    /**
     * Returns IdObjBranchVersion entries for the given kinds, like getAllIds in ModelAPILocal, but
     * with a session id.
     */
    List<IdObjBranchVersion> findAllIdsByKind(String sessionId, Collection<ElementKind> elementKinds);
}
