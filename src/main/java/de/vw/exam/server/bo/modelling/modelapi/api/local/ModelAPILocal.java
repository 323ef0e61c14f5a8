/*
 * Declares the in-process contract for reading and checking the element model, building on
 * IModelAPI. It covers look-ups of elements by id, UUID, sync id, parent, name and kind, as well
 * as relation queries, full names, blob storage and integrity checks such as dead links and
 * ambiguous ids. Single-id and collection forms come in pairs, and most collection forms return
 * maps keyed by element id so callers can match results to requests. The get methods declare
 * NonExistentElementException and, where kinds are passed, ElementKindMismatchException, while the
 * matching find methods declare no checked exception.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.bo.modelling.modelapi.api.IModelAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.model.DeadLinkData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.se.AbstractSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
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
 * Local interface of the model API (java:global/exam/ModelAPILocal, and for streaming
 * java:global/exam/ModelAPILocalStream): element look-ups, names, relations, integrity checks and
 * search.
 */
public interface ModelAPILocal extends IModelAPI {
    void clearCache(String modelName);

    /**
     * Addresses one session's entity manager by its id, whereas flushAndClearCurrentEntityManager
     * takes no session id at all.
     */
    void clearCurrentEntityManager(String sessionId);

    void addParentHierarchy(Collection<Long> id, ParentHierarchy parentHierarchy);

    /**
     * Same as the two-argument form, but through loadPOs the caller chooses whether POs are loaded
     * along with the hierarchy; the two-argument form does not expose that choice.
     */
    void addParentHierarchy(Collection<Long> id, ParentHierarchy parentHierarchy, boolean loadPOs);

    List<SearchResult> findElementIdByCriteria(AbstractSearchCriteria searchCriteria);

    /**
     * The stream overload and the text overload both yield a GetBlobResult, so callers handle
     * binary and text content the same way afterwards.
     */
    GetBlobResult findOrCreateXmSharedReadonlyBlobPO(InputStream is, IFullNameFetcher fullName);

    /**
     * The Charset travels with the String content because text only becomes bytes under a chosen
     * encoding.
     */
    GetBlobResult findOrCreateXmSharedReadonlyBlobPO(String content, Charset charset, IFullNameFetcher fullName);

    /**
     * The result is keyed by IdRelation, so each requested relation id can be looked up directly
     * in the answer.
     */
    Map<IdRelation, XmElementRelationPO> findRelation(Collection<IdRelation> relationIds);

    /**
     * This is the only findRelation overload that takes several relation kinds; the overloads
     * below narrow the from side, the to side or both to one id, and always to one kind.
     */
    List<XmElementRelationPO> findRelation(Collection<Long> fromIds, Collection<Long> toIds, Collection<RelationKind> relationKinds);

    List<XmElementRelationPO> findRelation(Collection<Long> fromIds, Long toId, RelationKind relationKind);

    List<XmElementRelationPO> findRelation(Long fromId, Collection<Long> toIds, RelationKind relationKind);

    List<XmElementRelationPO> findRelation(Long fromId, Long toId, RelationKind relationKind);

    /**
     * Returns a Set, so a relation reached along several paths appears only once;
     * findRelationsFromTransitive below takes the same parameters.
     */
    Set<IdRelation> findRelationsToTransitive(String sessionId, Collection<Long> ids, Collection<RelationKind> relationKinds);

    Set<IdRelation> findRelationsFromTransitive(String sessionId, Collection<Long> ids, Collection<RelationKind> relationKinds);

    Map<Long, List<XmModelDomainRelationPO>> findOutgoingDomainRelations(String sessionId, Collection<IElementVersionPO> sourceDomains, Map<Long, Long> pickerMap);

    List<XmModelDomainRelationPO> findIncomingDomainRelations(String sessionId, XmVersionPickerPO targetDomainPicker, Map<Long, IElement> actualDomains);

    List<IElement> findTestCaseByTestCaseId(Collection<String> testCaseIds);

    List<IElement> findElementsWithAmbiguousTestCaseId();

    List<IElement> findElementsWithAmbiguousSyncId();

    List<Long> getElementsOutsideOfModelDomains();

    List<String> findUUIDsOfNonGenericSystemConfigurations();

    void flushAndClearCurrentEntityManager();

    /**
     * Ids come back as IdObjBranchVersion, so each entry names an element version and not just an
     * element; the overload below takes one kind instead of a collection.
     */
    List<IdObjBranchVersion> getAllIds(Collection<ElementKind> elementKinds);

    List<IdObjBranchVersion> getAllIds(ElementKind elementKind);

    List<IdObjBranchVersion> getAllOperationIdsHavingArgs();

    List<IElement> getAmbiguousShortnames();

    List<Long> getCodeMetaIds(Collection<String> filenames);

    /**
     * Selects by a primitive long time value instead of by file names; the Collection and long
     * parameter types keep the two overloads apart.
     */
    List<Long> getCodeMetaIds(long lastSuccessfulCodeSyncTime);

    Map<Long,XmCodeMetaPO> getCodeMetasByIds(String sessionId, Collection<Long> ids);

    Set<IElementVersionPO> getCompositionsWithAssignment(String testFlowId, String parameterSetId);

    List<IdObjBranchVersion> getContainedPOs(Collection<Long> rootIds, Collection<ElementKind> includedTypes, boolean includeDeletedElements);

    List<IdObjBranchVersion> getIdObjBranchVersion(Collection<Long> elementIds);

    /**
     * Adds an includeDeleted flag that the one-argument form does not expose.
     */
    List<IdObjBranchVersion> getIdObjBranchVersion(Collection<Long> elementIds, boolean includeDeleted);

    <T> List<T> getFullname(Collection<Long> ids, IFullnameBuilder<T> nameBuilder);

    <T> T getFullname(Long id, IFullnameBuilder<T> nameBuilder);

    <T> T getFullname(String toId, IFullnameBuilder<T> nameBuilder);

    /**
     * Returns List<?>, so callers must cast each row themselves; parameter2Values binds the named
     * query's parameter names to their values.
     */
    List<?> getNamedQueryResult(String namedQuery, Map<String, Object> parameter2Values);

    XmSchemaPO getSchema();

    String makeNameUnique(String name, IElementVersionPO po);

    IElement findElementById(Long id, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsById(Collection<Long> ids, Collection<ElementKind> elementKinds, boolean loadDetail);

    Collection<IElement> findElementByIdAndDomainId(Collection<Long> ids, Collection<Long> domainIds);

    Map<Long, Integer> getElementCountPerDomain(Collection<Long> ids);

    /**
     * The get family declares NonExistentElementException and ElementKindMismatchException as
     * checked exceptions, so callers must handle an absent id or a wrong kind, unlike the find
     * methods above, which declare none.
     */
    Map<Long, IElement> getElementsById(Collection<Long> ids, Collection<ElementKind> elementKinds, boolean loadDetail, boolean includeDeleted) throws NonExistentElementException, ElementKindMismatchException;

    Map<Long, IElement> getElementsById(Collection<Long> ids, Collection<ElementKind> elementKinds, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException;

    Map<Long, IElement> getElementsById(Collection<Long> ids, ElementKind elementKind, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException;

    /**
     * With no element kinds given there is nothing to mismatch, so this overload and
     * getElementById(Long) declare only NonExistentElementException.
     */
    Map<Long, IElement> getElementsById(Collection<Long> ids) throws NonExistentElementException;

    IElement getElementById(Long id, Collection<ElementKind> elementKinds, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException;

    IElement getElementById(Long id, ElementKind elementKind, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException;

    IElement getElementById(Long id) throws NonExistentElementException;

    /**
     * Takes a List rather than a Collection and, like the get methods, declares
     * NonExistentElementException; the result maps one Long to another.
     */
    Map<Long, Long> getElementSpan(List<Long> ids) throws NonExistentElementException;

    List<IElement> findElementsByKind(ElementKind elementKind, boolean loadDetail);

    List<IElement> findElementsByKind(Collection<ElementKind> elementKinds, boolean loadDetail);

    /**
     * Each sync id maps to a List, so one sync id can yield several elements.
     */
    Map<String, List<IElement>> findElementsBySyncId(Collection<String> syncIds, Collection<ElementKind> elementKinds, boolean loadDetail);

    IElement findElementByUUID(String uuid, Collection<ElementKind> elementKinds, boolean loadDetail);

    Long findElementIdByUUID(String uuid);

    /**
     * The collection form returns a bare Collection<Long>, so the pairing of each UUID with its id
     * is not kept in the result.
     */
    Collection<Long> findElementIdByUUID(Collection<String> uuids);

    Long findElementIdByWellKnownUUID(String uuid);

    List<Long> findElementIdsByParentId(Collection<Long> parentIds);

    Map<Long, IElement> findElementsByParentId(Collection<Long> parentIds, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsByUUID(Collection<String> uuids, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsByParentId(Long parentId, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsByParentIdAndName(Collection<Long> parentIds, String name, Collection<ElementKind> elementKinds, boolean loadDetail);

    IElement findElementByParentIdAndName(Long parentId, String name, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsRelatedFrom(Collection<Long> fromIds, Collection<RelationKind> relationKinds, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsRelatedTo(Collection<Long> toIds, Collection<RelationKind> relationKinds, Collection<ElementKind> elementKinds, boolean loadDetail);

    Map<Long, IElement> findElementsByName(String name, Collection<ElementKind> elementKinds, boolean loadDetail);

    /**
     * Returns a List, so the order of the result is kept, unlike the Map-returning
     * findElementsByParentId forms; it takes includeDeleted where those take loadDetail.
     */
    List<IElement> findElementsByParentIdSorted(Long parentId, Collection<ElementKind> includedTypes, boolean includeDeleted);

    Collection<IElement> findLostElements();

    Map<Long, IElement> findAllScripts(boolean loadDetail);

    XmElementRelationPO createRelation(Long fromId, RelationKind relationKind, Long toId);

    List<IdObjBranchVersion> getElementsWithDeadLinks();

    /**
     * Takes a single IdObjBranchVersion, the same type as the entries getElementsWithDeadLinks
     * returns, so each of those ids can be passed here in turn.
     */
    Collection<DeadLinkData> getDeadLinks(IdObjBranchVersion id);

    List<IdObjBranchVersion> getAllChildModelDomainIds(Long parentId);

    void checkElements(Collection<Long> elementIds, boolean deadLinksAllowed);

    Map<Long, XmElementPO> getElementPOsByIds(Collection<Long> ids);

    Map<Long, String> findParentUuidsByKind(ElementKind elementKind);

    Map<Long, String> findElementNamesByKind(ElementKind elementKind);

    Map<String, IdObjBranchVersion> findElementVersionIdsByKind(Collection<ElementKind> elementKinds);

    Map<String, Long> findElementPickerIdsByKind(Collection<ElementKind> elementKinds);

    List<String> findInterfaceGroups();

    List<String> findScriptGroups();
}
