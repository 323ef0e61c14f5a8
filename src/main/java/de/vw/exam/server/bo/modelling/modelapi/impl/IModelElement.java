package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.DeadLinkData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IElementNameFetcher;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.signature.SignatureGenerationException;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Low-level API for reading model elements, their relations and blobs.
 */
public interface IModelElement extends IElementNameFetcher {
    /**
     * Add a ParentID to the ParentHierarchy field for elements in the passed id list.
     *
     * @param ids
     * @param parentId
     * @param alsoFilterLostElements
     * @param immediate
     */
    void addParentHierarchy (Collection<Long> ids, ParentHierarchy parentId, boolean alsoFilterLostElements, boolean immediate);


    /**
     * Add a ParentID to the ParentHierarchy field for elements in the passed id list.
     *
     * @param ids - id list
     * @param parentId - id of parent
     * @param alsoFilterLostElements
     */
    void addParentHierarchy (Collection<Long> ids, ParentHierarchy parentId, boolean alsoFilterLostElements);

    /**
     * Find element IDs and kinds of a set of element kinds.
     */
    List<IdObjBranchVersion> findAllElementIDsByKind(Collection<ElementKind> kinds);

    /**
     * Находит потерянные элементы.
     */
    Collection<IElement> findLostElements();

    /**
     * The find* lookups here declare no checked exceptions. The get* lookups declare
     * NonExistentElementException and, where kinds are passed, ElementKindMismatchException.
     */
    Map<Long, XmElementPO> findElementById(Collection<Long> ids);

    /**
     * @param id element id
     * @return POs of direct children of the element of the given kinds, sorted.
     */
    List<IElement> findChildPOsSorted(Long id, Collection<ElementKind> kinds, boolean globalIdResult);

    /**
     * @param syncIds
     * @param kinds
     * @return Map
     *         syncId → [list of [id, branch, version] sharing the given syncId]
     */
    Map<String, List<IdObjBranchVersion>> findElementsBySyncId(Collection<String> syncIds, Collection<ElementKind> kinds);

    /**
     * @return Returns a Map with (ID -&rarr; ElementDetailPO) wherein all IDs without corresponding XmElementDetailPO are missing.
     */
    Map<Long, XmElementDetailPO> findElementDetailPOByElementVersions(Collection<XmElementVersionPO> relevElemVers);

    /**
     * Find-style counterpart of getElementVersionPOByIdVersions. Returns detail POs and declares
     * no exception for a missing element or wrong kind.
     */
    Map<Long, XmElementDetailPO> findElementDetailPOByIdVersions(Collection<IdObjBranchVersion> elemIdBVs, Collection<ElementKind> expectedKinds);

    /**
     * Collection overload. The single-parent form below takes one Long instead.
     */
    Map<Long, XmElementDetailPO> findElementDetailPOChildren(Collection<Long> parents, Collection<ElementKind> kinds);

    Map<Long, XmElementDetailPO> findElementDetailPOChildren(Long parent, Collection<ElementKind> kinds);

    /**
     * Detail-PO counterpart of findElementVersionRelatedTo. This overload accepts several relation
     * and element kinds; the next one accepts exactly one of each.
     */
    Map<Long, XmElementDetailPO> findElementDetailRelatedTo(Collection<Long> id, Collection<RelationKind> relKinds, Collection<ElementKind> kinds);

    Map<Long, XmElementDetailPO> findElementDetailRelatedTo(Collection<Long> id, RelationKind relKind, ElementKind kind);

    /**
     *
     * @param ids
     * @param name name of the child element
     * @return Collection of id branch version
     */
    Collection<IdObjBranchVersion> findElementChildWithName(Collection<Long> ids, String name);

     /**
     *
     * @param ids ids parents domain elements
     * @param relationKinds  relation kinds which include in the result
     */
    Collection<IdObjBranchVersion> findElementVersionPOByDomainId(Collection<Long> ids, Collection<Long> relationKinds);

    /**
     * Returns the element ID of an uuid.
     */
    Long findElementIdByUUID(String uuid);

    /**
     * Returns the element ID of an uuid.
     */
    Long findElementIdByUUID(String uuid, boolean unlimitedKindSet);

    /**
     * Returns the element IDs of the uuids.
     */
    Collection<Long> findElementIdByUUID(Collection<String> uuids);

    /**
     * Returns the element version PO of an uuid.
     */
    XmElementVersionPO findElementVersionPOByUUID(String uuid);

    /**
     * Находит детей элементов parentIds
     *
     * @param parentIds
     * @return Map Long == parentId; List<IdObjBranchVersion> == childId, branch, childVersion
     */
    Map<Long, List<IdObjBranchVersion>> findElementChildren(Collection<Long> parentIds);

    /**
     * Находит детей элемента parentId
     *
     * @param parentId
     * @return List of the child element versions
     */
    List<XmElementVersionPO> findElementVersionPOChildren(Long parentId);

    /**
     * Находит дочерние элементы, сортируя в соответствии с их значением поля Ordinal.
     */
    List<IElement> findElementVersionPOChildrenSorted(Long parentId, boolean globalElemIdResult);


    /**
     * Поиск элементов по имени.
     *
     * @param name
     * @param kinds
     */
    List<IdObjBranchVersion> findElementsByName(String name, Collection<ElementKind> kinds);


    /**
     * Находит зависимые элементы elementIds (то есть элементы, на которые они ссылаются)
     */
   Map<Long, XmElementVersionPO> findElementVersionRelatedFrom(Collection<Long> elementIds, Collection<RelationKind> relationKinds, Collection<ElementKind> toKinds);

   /**
    * @param id
    * @param relKind
    * @param kind
    */
   Map<Long, XmElementVersionPO> findElementVersionRelatedFrom(Collection<Long> id, RelationKind relKind, ElementKind kind);

    /**
     * Находит элементы, которые зависят от elementId (то есть ссылаются на elementId)
     */
    Map<Long, XmElementVersionPO> findElementVersionRelatedTo(Collection<Long> elementId, Collection<RelationKind> relKinds, Collection<ElementKind> kinds);

    /**
     * Ищет зависимые элементы, связанные по refKind типом (напр USES)
     * @param elementId - id проверяемого на зависимость элемента
     */
    Map<Long, XmElementVersionPO> findElementVersionRelatedTo(Collection<Long> elementId, RelationKind refKind, ElementKind refKindType);


    /**
     * Creates or finds an existing XmSharedReadonlyBlobPO with a content
     * read from the stream.
     * @param in The stream to be read.
     * @throws SignatureGenerationException
     * @see #findOrCreateXmSharedReadonlyBlobPO(String, Charset, IFullNameFetcher)
     */
    GetBlobResult findOrCreateXmSharedReadonlyBlobPO(InputStream in, IFullNameFetcher fullNameFetcher) throws SignatureGenerationException;

    /**
     * Creates or finds an existing XmSharedReadonlyBlobPO by its content.
     * @param value
     * @param cs
     * @throws SignatureGenerationException
     * @see #findOrCreateXmSharedReadonlyBlobPO(InputStream, IFullNameFetcher)
     */
    GetBlobResult findOrCreateXmSharedReadonlyBlobPO(String value, Charset cs, IFullNameFetcher fullNameFetcher) throws SignatureGenerationException;

    /**
     * Возвращает Map вида Relation → XmRelationPO.
     */
    Map<IdRelation, XmElementRelationPO> findRelation(Collection<IdRelation> idVersions);
    /**
     * These eight overloads cover every combination of single value or collection for from, to and
     * relation kind. All return a List of XmElementRelationPO.
     */
    List<XmElementRelationPO> findRelation(Collection<Long> froms, Collection<Long> tos, Collection<RelationKind> relationKinds);
    List<XmElementRelationPO> findRelation(Collection<Long> froms, Collection<Long> tos, RelationKind relationKind);
    List<XmElementRelationPO> findRelation(Collection<Long> froms, Long to, Collection<RelationKind> relationKinds);
    List<XmElementRelationPO> findRelation(Collection<Long> froms, Long to, RelationKind relationKind);
    List<XmElementRelationPO> findRelation(Long from, Collection<Long> tos, Collection<RelationKind> relationKinds);
    List<XmElementRelationPO> findRelation(Long from, Collection<Long> tos, RelationKind relationKind);
    List<XmElementRelationPO> findRelation(Long from, Long to, Collection<RelationKind> relationKinds);
    List<XmElementRelationPO> findRelation(Long from, Long to, RelationKind relationKind);
    /**
     * Follows relations of the given kinds repeatedly from startIds. The Set result holds a
     * relation reached by several paths only once.
     */
    Set<IdRelation> findRelationsToTransitive(Collection<Long> startIds, Collection<RelationKind> relationKinds);
    /**
     * Same as findRelationsToTransitive, following relations in the other direction.
     */
    Set<IdRelation> findRelationsFromTransitive(Collection<Long> startIds, Collection<RelationKind> relationKinds);

    /**
     * Returns all outgoing domain relations originating in the given elements.
     * @param elements
     * @param ownerByMember The owner ids by member.
     */
    Map<Long, List<XmModelDomainRelationPO>> findOutgoingDomainRelations(Collection<IElementVersionPO> elements, Map<Long, Long> ownerByMember);

    /**
     * Returns a Map[IdRelation → XmModelDomainRelationPO].
     */
    Map<IdRelation, XmModelDomainRelationPO> findDomainRelation (Collection<IdRelation> idVersions);

    /**
     * Takes a list of checksums and returns a list of blobs. findOrCreateXmSharedReadonlyBlobPO is
     * the entry point that may also create one.
     */
    List<XmSharedReadonlyBlobPO> findSharedReadOnlyBlobsByChecksum(List<String> checksums);

    //REGION Дополнительные проверки
    List<IdObjBranchVersion> findByTestCaseId (Collection<String> testCaseIds);
    /**
     * Returns elements whose test case ID occurs more than once. findByTestCaseId above looks up
     * elements by given test case IDs.
     */
    List<IdObjBranchVersion> findElementsWithAmbiguousTestCaseId ();
    /**
     * Same check as findElementsWithAmbiguousTestCaseId, applied to sync IDs.
     */
    List<IdObjBranchVersion> findElementsWithAmbiguousSyncId ();
    List<String> findUUIDsOfNonGenericSystemConfigurations ();
    List<IdObjBranchVersion> findAllOperationIdsHavingArgs ();
    /**
     * Returns plain Long IDs in a Set, unlike the neighbouring checks, which return
     * IdObjBranchVersion lists.
     */
    Set<Long> findAllPlaceholderIds();
    List<IdObjBranchVersion> findAmbiguousShortnames();
    List<Long> getElementsOutsideOfModelDomains();
    /**
     *  @return Compositions where association role source and association role target match the passed arguments
     *  */
    Set<IElementVersionPO> findCompositionsWithAssignment (String associationRoleSource, String associationRoleTarget);
    //ENDREGION

    //REGION Get
    List<IdObjBranchVersion> getContainedPOs(Collection<Long> ids, Collection<ElementKind> kinds, boolean withoutClosure);

    /**
     * Result is keyed by domain ID, with an Integer count per domain.
     */
    Map<Long, Integer> getElementCountPerDomain(Collection<Long> domainIds);

    /**
     * Single-ID get variant with one expected kind. Missing elements and kind mismatches surface
     * through the declared exceptions.
     */
    XmElementDetailPO getElementDetailPOById(Long id, ElementKind expectedKind) throws NonExistentElementException, ElementKindMismatchException;
    
    /**
     * Takes no kind argument, so only NonExistentElementException is declared.
     */
    XmElementVersionPO getElementVersionPOById(Long id) throws NonExistentElementException;
    /**
     * Batch form of the get lookups, keyed by element ID and checked against a collection of
     * expected kinds.
     */
    Map<Long, XmElementVersionPO> getElementVersionPOByIdVersions(Collection<IdObjBranchVersion> ids, Collection<ElementKind> expectedElementKinds) throws NonExistentElementException, ElementKindMismatchException;
    <T> List<T> getFullname(Collection<Long> ids, IFullnameBuilder<T> builder) throws NonExistentElementException;
    <T> T getFullname(Long id, IFullnameBuilder<T> builder) throws NonExistentElementException;
    <T> T getFullname(String id, IFullnameBuilder<T> builder) throws NonExistentElementException;

    /* Makes the given name unique for the given element version */
    String makeNameUnique (String nominalName, IElementVersionPO elementVersion);

    /**
     * Only this overload takes preferActiveElementVersion. The next one omits that flag.
     */
    Map<Long, IElement> getElementById(Collection<Long> ids, Collection<ElementKind> kinds, boolean preferActiveElementVersion, boolean globalIdResult) throws NonExistentElementException, ElementKindMismatchException;

    Map<Long, IElement> getElementById(Collection<Long> ids, Collection<ElementKind> kinds, boolean globalIdResult) throws NonExistentElementException, ElementKindMismatchException;

    /**
     * Single-ID form. findElementById with the same parameters is its variant without declared
     * exceptions.
     */
    IElement getElementById(Long id, Collection<ElementKind> kinds, boolean globalIdResult) throws NonExistentElementException, ElementKindMismatchException;

    /**
     * Declares no exceptions, unlike getElementById with the same parameters.
     */
    IElement findElementById(Long id, Collection<ElementKind> kinds, boolean globalIdResult);

    /**
     * @param idVersions - Paar IdBranch, Version
     * @param kinds
     * @param globalIdResult
     */
    Map<Long, IElement> findElementsByIdBranchVersion(Collection<IdObjBranchVersion> idVersions, Collection<ElementKind> kinds, boolean globalIdResult);

    /**
     * Batch find variant without declared exceptions, mirroring getElementById with the same
     * parameters.
     */
    Map<Long, IElement> findElementById(Collection<Long> ids, Collection<ElementKind> kinds, boolean globalIdResult);

    /**
     * Takes the alsoFilterLostElements and checkElementKindMismatch flags in place of
     * globalIdResult, so callers choose per call whether those checks apply.
     */
    Map<Long, IElement> findElementById(Collection<Long> id, Collection<ElementKind> id_kinds, boolean alsoFilterLostElements, boolean checkElementKindMismatch);

     /**
     * @param idVersions - Paar IdBranch, Version
     * @param kinds
     * @throws NonExistentElementException
     */
    Map<Long, IElement> getElementsByIdBranchVersion(Collection<IdObjBranchVersion> idVersions, Collection<ElementKind> kinds, boolean onlyFromInvisibleModules) throws NonExistentElementException;

    /**
     * Возвращает список элементов, идентификаторы которых переданы в idVersions и вид = kind,
     * отсортированный по значению поля Ordinal.
     *
     * @param idVersions
     * @param kind
     * @throws NonExistentElementException
     * @throws ElementKindMismatchException
     */
    List<IElement> getElementSortedByOrdinal(Collection<IdObjBranchVersion> idVersions, ElementKind kind) throws NonExistentElementException, ElementKindMismatchException, ClassCastException;

    /**
     * @return IDs of the elements which reference a deleted element.
     */
    List<IdObjBranchVersion> getElementsWithDeadLinks();

    /**
     * @return the dead links of the given element.
     */
    Collection<DeadLinkData> getDeadLinks(IdObjBranchVersion deletedDomain);

    /**
     * @return all child model domains of the model domain(domainId)
     */
    List<IdObjBranchVersion> getAllChildModelDomainIds (Long domainId);

    /**
     * @param  ids
     */
    Map<Long, IElement> getParentHierarchyElementById(Collection<Long> ids, boolean alsoFilterLost);

    /**
     * Метод получает всех родителей для данного типа элементов ElementKind.kind
     * @param kind - тип элемента
     */
    Map<Long, String> findParentUuidsByKind (ElementKind kind);

    /** Метод получает имена всех элементов данного типа ElementKind.kind */
    Map<Long, String> findElementNamesByKind (ElementKind kind);

    /**
     * получает все элементы по kinds в виде набора IdBranchVersion с ключом UUID
     * @see #findElementPickerIdsByKind(Collection)
     */
    Map<String, IdObjBranchVersion> findElementVersionIdsByKind(Collection<ElementKind> kinds);

    /*
     *
     * Метод получает все элементы по kinds в виде набора Picker id с ключом UUID
     * @see findElementVersionIdsByKind
     */
    Map<String, Long> findElementPickerIdsByKind(Collection<ElementKind> kinds);

    /** Возвращает все интерфейсные группы. */
    List<String> findInterfaceGroups ();

    /** Возвращает все группы скриптов. */
    List<String> findScriptGroups ();
    //ENDREGION Get
}
