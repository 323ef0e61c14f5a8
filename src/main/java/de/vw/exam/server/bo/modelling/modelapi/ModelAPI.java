/*
 * Exposes model elements and relations of the current model to callers, mostly by creating a fresh
 * ModelElement, GeneratorData or Model per call and delegating to it, so the bean keeps no state
 * between calls. Many lookups run in two steps: first resolve ids (by kind, name, parent, UUID,
 * sync id or test case id) to IdObjBranchVersion values, then load those versions as IElement maps
 * keyed by element id. Methods that touch the database directly resolve the EntityManager from
 * CallerContext's current model name, so they act on whatever model is bound to the calling
 * thread. checkElements ties these together by flushing, loading elements, building a parent
 * hierarchy and running a SynchronModelChecker over elements and their outgoing relations.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.authorization.ModelAPIParentHierarchy;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.DeadLinkData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.se.AbstractSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;
import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.bo.modelling.modelapi.checker.SynchronModelChecker;
import de.vw.exam.server.bo.modelling.modelapi.impl.ElementSpan;
import de.vw.exam.server.bo.modelling.modelapi.impl.GeneratorData;
import de.vw.exam.server.bo.modelling.modelapi.impl.IGeneratorData;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.Model;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.search.AbstractModelElementSearch;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.core.hibernate.SecondLevelCacheUtil;
import de.vw.exam.server.data.core.idgenerator.IdGeneratorPoolManager;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Stateless façade giving access to model elements as {@link IElement} instead of handing out
 * the underlying persistence objects directly.
 */
@Stateless
@Local(ModelAPILocal.class)
@EJB(name = "java:global/exam/ModelAPILocal", 
     beanInterface = ModelAPILocal.class, 
     beanName = "ModelAPI")
public class ModelAPI implements ModelAPILocal {

	@Override
	public void clearCache(String modelName) {
		// The model whose caches are dropped comes from CallerContext, not from the modelName
		// argument.
		final String modelId = CallerContext.getCurrentModelName();
		// Drops every second-level cache entry and the id generator pool for this model, then
		// detaches all managed entities so no stale state from either cache survives.
		SecondLevelCacheUtil.removeAllElements(modelId);
		IdGeneratorPoolManager.clearInstances(modelId);
		
		clearCurrentEntityManager(CallerContext.getCurrentSessionIdWithModel());
	}
	
	@Override
	public void clearCurrentEntityManager(String sessionId) {
		// The sessionId argument is not used; the entity manager is looked up for the model bound
		// to the calling context.
		final String  modelId = CallerContext.getCurrentModelName();
		final EntityManager em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
		// Discards the persistence context without flushing, so unflushed changes are lost; use
		// flushAndClearCurrentEntityManager when pending writes must be kept.
		em.clear();
	}


	@Override
	public void addParentHierarchy(Collection<Long> id, ParentHierarchy parentHierarchy) {
		// Fills parentHierarchy for the given ids through a new ModelElement, always passing true
		// as the third argument.
		IModelElement me = new ModelElement();
		me.addParentHierarchy(id, parentHierarchy, true);
	}

	@Override
	public void addParentHierarchy(Collection<Long> id, ParentHierarchy parentHierarchy, boolean loadPOs) {
		IModelElement me = new ModelElement();
		// Same as the two-argument form, but lets the caller decide whether persistence objects
		// are loaded while building the hierarchy.
		me.addParentHierarchy(id, parentHierarchy, true, loadPOs);
	}
	
	@Override
	public List<SearchResult> findElementIdByCriteria(AbstractSearchCriteria searchCriteria){
		// The factory picks the search implementation matching the concrete criteria type and runs
		// it at once.
		return AbstractModelElementSearch.create(searchCriteria).find();
	}

	@Override
	public GetBlobResult findOrCreateXmSharedReadonlyBlobPO(InputStream is, IFullNameFetcher fullName) {
		IModelElement me = new ModelElement();
		return me.findOrCreateXmSharedReadonlyBlobPO(is, fullName);
	}

	@Override
	public GetBlobResult findOrCreateXmSharedReadonlyBlobPO(String content, Charset charset, IFullNameFetcher fullName) {
		IModelElement me = new ModelElement();
		return me.findOrCreateXmSharedReadonlyBlobPO(content, charset, fullName);
	}

	@Override
	public Map<IdRelation, XmElementRelationPO> findRelation(Collection<IdRelation> relationIds) {
		IModelElement me = new ModelElement();
		return me.findRelation(relationIds);
	}

	@Override
	public List<XmElementRelationPO> findRelation(Collection<Long> fromIds, Collection<Long> toIds,
			Collection<RelationKind> relationKinds) {
		
		IModelElement me = new ModelElement();
		return me.findRelation(fromIds, toIds, relationKinds);
	}

	@Override
	public List<XmElementRelationPO> findRelation(Collection<Long> fromIds, Long toId, RelationKind relationKind) {
		
		IModelElement me = new ModelElement();
		return me.findRelation(fromIds, toId, relationKind);
	}

	@Override
	public List<XmElementRelationPO> findRelation(Long fromId, Collection<Long> toIds, RelationKind relationKind) {
		
		IModelElement me = new ModelElement();
		return me.findRelation(fromId, toIds, relationKind);
	}

	@Override
	public List<XmElementRelationPO> findRelation(Long fromId, Long toId, RelationKind relationKind) {
		
		IModelElement me = new ModelElement();
		return me.findRelation(fromId, toId, relationKind);
	}

	@Override
	public Set<IdRelation> findRelationsToTransitive(String sessionId, Collection<Long> ids, Collection<RelationKind> relationKinds) {
		// The sessionId argument is not forwarded; only ids and relation kinds reach the
		// transitive search.
		IModelElement me = new ModelElement();
		return me.findRelationsToTransitive(ids, relationKinds);
	}

	@Override
	public Set<IdRelation> findRelationsFromTransitive(String sessionId, Collection<Long> ids, Collection<RelationKind> relationKinds) {
		IModelElement me = new ModelElement();
		return me.findRelationsFromTransitive(ids, relationKinds);
	}



	@Override
	public Map<Long, List<XmModelDomainRelationPO>> findOutgoingDomainRelations(String sessionId, Collection<IElementVersionPO> sourceDomains, Map<Long, Long> pickerMap) {
		IModelElement me = new ModelElement();
		return me.findOutgoingDomainRelations(sourceDomains, pickerMap);
	}

	@Override
	public List<XmModelDomainRelationPO> findIncomingDomainRelations(String sessionId, XmVersionPickerPO targetDomainPicker, Map<Long, IElement> actualDomains) {
		final String  modelId = CallerContext.getCurrentModelName();
		// Queries the model bound to the calling context directly instead of going through
		// ModelElement.
		final EntityManager em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
		
		Query query = em.createNamedQuery("XmModelDomainRelationPO.byToId");
		query.setParameter("elementId", targetDomainPicker.getDomainId());
		
		List<XmModelDomainRelationPO> incomingRelations = query.getResultList();
		// The iterator below removes entries, so it walks the list built by CollectionUtil.newList
		// and not the raw query result.
		incomingRelations = CollectionUtil.newList(incomingRelations);
		// skip the relations without corresponding picks.
		Iterator<XmModelDomainRelationPO> it = incomingRelations.iterator();
		while(it.hasNext()){
			XmModelDomainRelationPO r = it.next();
			IdVersionRelation id = r.getId();
			Long sourceDomainId = id.getFromElementId();
			// A source domain missing from actualDomains yields null here, and the source check
			// then drops the relation.
			IElement sourceDomain = actualDomains.get(sourceDomainId);
			/* (1) der korrespondierende sourcePick selektiert tatsächlich die entsprechende sourceDomain. */
			if(! pickedRelationSourceMatches(sourceDomain, id.getFromBranchId(), id.getFromVersionId())){
				it.remove();
				continue;
			}
			/* (2) der targetPick liegt im erlaubten Bereich der targetPick des incoming domainRelations. */
			if(! pickedRelationTargetMatches(targetDomainPicker, r.getMinPickerDate(), r.getMaxPickerDate(), r.getMaxBranchId())){
				it.remove();
				continue;
			}
		}
		// The returned list holds only relations that passed both checks, in query order.
		return incomingRelations;
	}


	@Override
	public List<IElement> findTestCaseByTestCaseId(Collection<String> testCaseIds){
		IModelElement me = new ModelElement();
		List<IdObjBranchVersion> ids = me.findByTestCaseId(testCaseIds);
		// Test case ids are first resolved to version ids, then loaded restricted to the abstract
		// main flow kinds, without detail flag false.
		Map<Long, IElement> map = me.findElementsByIdBranchVersion(ids, ElementKindUtil.ABSTRACT_MAIN_FLOW_KINDS, true);
		// Only the loaded elements are returned, so ids whose element is not of an allowed kind
		// drop out.
		return CollectionUtil.newList(map.values());
	}

	@Override
	public List<IElement> findElementsWithAmbiguousTestCaseId(){
		IModelElement me = new ModelElement();
		Collection<IdObjBranchVersion> ids = me.findElementsWithAmbiguousTestCaseId();
		// Loads the ambiguous ids restricted to test case kinds, with detail.
		Map<Long, IElement> map = me.findElementsByIdBranchVersion(ids, ElementKindUtil.TEST_CASE_KINDS, true);
		return CollectionUtil.newList(map.values());
	}

	@Override
	public List<IElement> findElementsWithAmbiguousSyncId(){
		IModelElement me = new ModelElement();
		Collection<IdObjBranchVersion> ids = me.findElementsWithAmbiguousSyncId();
		// Loads the ambiguous ids restricted to package variants and test cases, with detail.
		Map<Long, IElement> map = me.findElementsByIdBranchVersion(ids, ElementKindUtil.PACKAGE_VARIANTS_AND_TEST_CASE, true);
		return CollectionUtil.newList(map.values());
	}

	@Override
	public List<Long> getElementsOutsideOfModelDomains() {
		IModelElement me = new ModelElement();
		return me.getElementsOutsideOfModelDomains();
	}

	@Override
	public List<String> findUUIDsOfNonGenericSystemConfigurations() {
		IModelElement me = new ModelElement();
		return me.findUUIDsOfNonGenericSystemConfigurations();
	}
 
	@Override
	public void flushAndClearCurrentEntityManager() {
		final String  modelId = CallerContext.getCurrentModelName();
		final EntityManager em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
		// Flushes before clearing so pending changes reach the database before the persistence
		// context is discarded.
		em.flush();
		em.clear();
	}
	
	@Override
	public List<IdObjBranchVersion> getAllIds(Collection<ElementKind> elementKinds) {
		IModelElement me = new ModelElement();
		return me.findAllElementIDsByKind(elementKinds);
	}
	
	@Override
	public List<IdObjBranchVersion> getAllIds(ElementKind elementKind) {
		IModelElement me = new ModelElement();
		// Wraps the single kind in a one-element collection and reuses the collection lookup.
		return me.findAllElementIDsByKind(elementKind.getSingleton());
	}
	
	@Override
	public List<IdObjBranchVersion> getAllOperationIdsHavingArgs() {
		IModelElement me = new ModelElement();
		return me.findAllOperationIdsHavingArgs();
	}
	
	@Override
	public List<IElement> getAmbiguousShortnames() {
		IModelElement me = new ModelElement();
		List<IdObjBranchVersion> shortnameIds = me.findAmbiguousShortnames();
		// Ambiguous short names are loaded restricted to the SHORT_NAME kind and without detail.
		Map<Long, IElement> shortnames = me.findElementsByIdBranchVersion(shortnameIds, ElementKind.SHORT_NAME.getSingleton(), false);
		return CollectionUtil.newList(shortnames.values());
	}	
	
	@Override
	public List<Long> getCodeMetaIds(Collection<String> filenames) {
		IGeneratorData generatorData = new GeneratorData();
		return generatorData.getCodeMetaIds(filenames);
	}
	
	@Override
	public List<Long> getCodeMetaIds(long lastSuccessfulCodeSyncTime) {
		IGeneratorData generatorData = new GeneratorData();
		return generatorData.getCodeMetaIds(lastSuccessfulCodeSyncTime);
	}
	
	@Override
	public Map<Long,XmCodeMetaPO> getCodeMetasByIds(String sessionId, Collection<Long> ids){
		IGeneratorData generatorData = new GeneratorData();
		return generatorData.getCodeMetasByIds(ids);
	}
	
	@Override
	public Set<IElementVersionPO> getCompositionsWithAssignment(String testFlowId, String parameterSetId) {
		IModelElement me = new ModelElement();
		return me.findCompositionsWithAssignment(testFlowId, parameterSetId);
	}
	
	@Override
	public List<IdObjBranchVersion> getContainedPOs(Collection<Long> rootIds, Collection<ElementKind> includedTypes, boolean includeDeletedElements) {
		IModelElement me = new ModelElement();
		return me.getContainedPOs(rootIds, includedTypes, includeDeletedElements);
	}	

	@Override
	public List<IdObjBranchVersion> getIdObjBranchVersion(Collection<Long> elementIds) {
		ModelElement me = new ModelElement();
		// Translates plain element ids to branch and version ids, excluding deleted elements.
		return me.translateIds(elementIds, false);
	}
	
	@Override
	public List<IdObjBranchVersion> getIdObjBranchVersion(Collection<Long> elementIds, boolean includeDeleted) {
		ModelElement me = new ModelElement();
		return me.translateIds(elementIds, includeDeleted);
	}

	@Override
	public <T> List<T> getFullname(Collection<Long> ids, IFullnameBuilder<T> nameBuilder) {
		IModelElement me = new ModelElement();
		return me.getFullname(ids, nameBuilder);
	}

	@Override
	public <T> T getFullname(Long id, IFullnameBuilder<T> nameBuilder) {
		IModelElement me = new ModelElement();
		return me.getFullname(id, nameBuilder);
	}

	@Override
	public <T> T getFullname(String toId, IFullnameBuilder<T> nameBuilder) {
		IModelElement me = new ModelElement();
		return me.getFullname(toId, nameBuilder);
	}

	@Override
	public List<?> getNamedQueryResult(String namedQuery, Map<String, Object> parameter2Values) {
		final String  modelId = CallerContext.getCurrentModelName();
		// Runs any named query against the model bound to the calling context.
		final EntityManager em = ExamEntityManagerProvider.getInstance(modelId).getCurrentEntityManager();
		final Query query = em.createNamedQuery(namedQuery);
		// A null parameter map is allowed and runs the query without setting parameters.
		if(parameter2Values != null){
			for(Map.Entry<String, Object> entry : parameter2Values.entrySet()){
				query.setParameter(entry.getKey(), entry.getValue());
			}
		}
		final List<?> result = query.getResultList();
		return result;
	}

	@Override
	public XmSchemaPO getSchema() {
		Model modelBO = new Model();
		return modelBO.getSchema();
	}
	
	@Override
	public String makeNameUnique(String name, IElementVersionPO po) {
		IModelElement me = new ModelElement();
		return me.makeNameUnique(name, po);
	}
	
	@Override
	public IElement findElementById(Long id, Collection<ElementKind> elementKinds, boolean loadDetail) {
		// Delegates to the collection form with a single id; an absent id gives an empty map,
		// which turns into null instead of an exception.
		Map<Long, IElement> elements = findElementsById(Collections.singleton(id), elementKinds, loadDetail);
		return elements.isEmpty() ? null : elements.values().iterator().next();
	}

	@Override
	public Map<Long, IElement> findElementsById(Collection<Long> ids, Collection<ElementKind> elementKinds, boolean loadDetail) {
		IModelElement me = new ModelElement();
		return me.findElementById(ids, elementKinds, loadDetail);
	}

	@Override
	public Collection<IElement> findElementByIdAndDomainId(Collection<Long> ids, Collection<Long> domainIds) {
		IModelElement me = new ModelElement();
		// First narrows the ids to versions inside the given domains, then loads those versions
		// with no kind filter and without detail.
		Collection<IdObjBranchVersion> versionIds = me.findElementVersionPOByDomainId(ids, domainIds);
		Map<Long, IElement> elements = me.getElementsByIdBranchVersion(versionIds, null, false);
		// Returns a set of the loaded elements rather than the id-keyed map.
		Collection<IElement> result = CollectionUtil.newSet(elements.values());
		return result;
	}
	
	@Override
	public Map<Long, Integer> getElementCountPerDomain(Collection<Long> ids) {
		IModelElement me = new ModelElement();
		return me.getElementCountPerDomain(ids);
	}

	
	@Override
	public Map<Long, IElement> getElementsById (Collection<Long> ids, Collection<ElementKind> elementKinds, boolean loadDetail, boolean includeDeleted) 
			throws NonExistentElementException, ElementKindMismatchException {
		// Dereferences elementKinds, so this overload requires a non-null kind collection and
		// fails with NullPointerException before any lookup otherwise.
		elementKinds.size();
		IModelElement me = new ModelElement();
		return me.getElementById(ids, elementKinds, loadDetail, includeDeleted);
	}
	
	@Override
	public Map<Long, IElement> getElementsById (Collection<Long> ids, Collection<ElementKind> elementKinds, boolean loadDetail) 
			throws NonExistentElementException, ElementKindMismatchException {
		IModelElement me = new ModelElement();
		return me.getElementById(ids, elementKinds, loadDetail);
	}
	
	
	@Override
	public Map<Long,IElement> getElementsById(Collection<Long> ids, ElementKind elementKind, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException {
		// A null kind becomes a null kind collection; otherwise the kind is wrapped in a
		// one-element collection.
		return getElementsById(ids, elementKind == null ? null : elementKind.getSingleton(), loadDetail);
	}

	@Override
	public Map<Long,IElement> getElementsById(Collection<Long> ids) throws NonExistentElementException {
		// Restricts to all persistent kinds and loads without detail.
		return getElementsById(ids, ElementKindUtil.ELEMENT_ALL_PERSISTENT, false);
	}
	
	
	
	@Override
	public IElement getElementById(Long id, Collection<ElementKind> elementKinds, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException {
		// Wraps the single id in a list so the map-based lookup can be reused; that list is also
		// what the exception reports.
		final List<Long> ids = IdUtil.asPOList0(id);
		final Map<Long, IElement> map = getElementsById(ids, elementKinds, loadDetail);
		final IElement element = getFirstElementOrNull(map);
		// Unlike findElementById, an empty result is an error here and raises
		// NonExistentElementException.
		if(element == null){
			throw new NonExistentElementException(ids);
		} else {
			return element;
		}
	}
	
	@Override
	public IElement getElementById(Long id, ElementKind elementKind, boolean loadDetail) throws NonExistentElementException, ElementKindMismatchException {
		return getElementById(id, elementKind == null ? null : elementKind.getSingleton(), loadDetail);
	}

	@Override
	public IElement getElementById(Long id) throws NonExistentElementException {
		// Defaults to all persistent kinds without detail, so a kind mismatch cannot arise for
		// persistent elements.
		return getElementById(id, ElementKindUtil.ELEMENT_ALL_PERSISTENT, false);
	}
	
	@Override
	public Map<Long, Long> getElementSpan(List<Long> ids) throws NonExistentElementException {
		final ElementSpan span = new ElementSpan();
		// The span computation walks parents through a hierarchy adapter that calls back into this
		// bean.
		return span.determineSpanFor(ids, new ModelAPIParentHierarchy(this));
	}	
	

	@Override
	public List<IElement> findElementsByKind(ElementKind elementKind, boolean loadDetail) {
		// Wraps the kind in a one-element collection; a null kind fails here.
		return findElementsByKind(elementKind.getSingleton(), loadDetail);
	}	
	
	@Override
	public List<IElement> findElementsByKind(Collection<ElementKind> elementKinds, boolean loadDetail) {
		IModelElement me = new ModelElement();
		Collection<IdObjBranchVersion> ids = me.findAllElementIDsByKind(elementKinds);
		// The same kind collection is used both for collecting ids and for loading them.
		Map<Long, IElement> elements = me.findElementsByIdBranchVersion(ids, elementKinds, loadDetail);
		return CollectionUtil.newList(elements.values());
	}
	
	@Override
	public Map<String, List<IElement>> findElementsBySyncId(Collection<String> syncIds, Collection<ElementKind> elementKinds, boolean loadDetail) {
		IModelElement me = new ModelElement();
		Map<String, List<IdObjBranchVersion>> foundIds = me.findElementsBySyncId(syncIds, elementKinds);
		// Keys appear only for sync ids that were found; each maps to the elements loaded for its
		// version ids.
		Map<String, List<IElement>> result = CollectionUtil.newMap(0);
		for(Map.Entry<String, List<IdObjBranchVersion>> entry : foundIds.entrySet()){
			// Loads per sync id so elements stay grouped under the sync id that matched them.
			Map<Long, IElement> elements = me.findElementsByIdBranchVersion(entry.getValue(), elementKinds, loadDetail);
			CollectionUtil.getList(result, entry.getKey(), 0).addAll(elements.values());
		}
		return result;
	}
	
	@Override
	public IElement findElementByUUID(String uuid, Collection<ElementKind> elementKinds, boolean loadDetail) {
		Map<Long, IElement> map = findElementsByUUID(Collections.singleton(uuid), elementKinds, loadDetail);
		// With several matches only the first element in the map's iteration order is returned;
		// none gives null.
		return getFirstElementOrNull(map);
	}
	
	@Override
	public Long findElementIdByUUID(String uuid) {
		IModelElement me = new ModelElement();
		return me.findElementIdByUUID(uuid);
	}
	
	@Override
	public Collection<Long> findElementIdByUUID(Collection<String> uuids) {
		IModelElement me = new ModelElement();
		return me.findElementIdByUUID(uuids);
	}
	
	@Override
	public Long findElementIdByWellKnownUUID(String uuid){
		IModelElement me = new ModelElement();
		// Passing true selects the lookup among well-known UUIDs.
		return me.findElementIdByUUID(uuid, true);
	}
	
	@Override
	public List<Long> findElementIdsByParentId(Collection<Long> parentIds) {
		IModelElement me = new ModelElement();
		final Map<Long, List<IdObjBranchVersion>> map = me.findElementChildren(parentIds);
		// The initial capacity is the number of parents, not the total child count, so the list
		// may grow while filling.
		final List<Long> combinedIds = CollectionUtil.newList(CollectionUtil.size(map));
		for(final List<IdObjBranchVersion> ids : map.values()){
			for(final IdObjBranchVersion id : ids){
				// Children of all parents are flattened into plain element ids, losing their
				// grouping by parent.
				combinedIds.add(IdUtilPO.asPO(id));
			}
		}
		return combinedIds;				
	}
	
	@Override
	public Map<Long, IElement> findElementsByParentId(Collection<Long> parentIds, Collection<ElementKind> elementKinds, boolean loadDetail){
		IModelElement me = new ModelElement();
		final Map<Long, List<IdObjBranchVersion>> map = me.findElementChildren(parentIds);
		final List<IdObjBranchVersion> combinedIds = CollectionUtil.newList(CollectionUtil.size(map));
		for(final List<IdObjBranchVersion> idList : map.values()){
			combinedIds.addAll(idList);
		}
		// Loads all children of all parents in one call; the kind filter and detail flag apply to
		// every child.
		return me.findElementsByIdBranchVersion(combinedIds, elementKinds, loadDetail);
	}

	@Override
	public Map<Long, IElement> findElementsByUUID(Collection<String> uuids, Collection<ElementKind> elementKinds, boolean loadDetail) {
		IModelElement me = new ModelElement();
		final Collection<Long> ids = me.findElementIdByUUID(uuids);
		
		// A null kind collection is widened to all persistent kinds before loading by id.
		final Collection<ElementKind> realElementKinds = elementKinds == null ? ElementKindUtil.ELEMENT_ALL_PERSISTENT : elementKinds;
		
		return findElementsById(ids, realElementKinds, loadDetail);
	}

	@Override
	public Map<Long,IElement> findElementsByParentId(Long parentId, Collection<ElementKind> elementKinds, boolean loadDetail) {
		// A null parent becomes an empty parent set rather than a set holding null.
		Set<Long> parentIds = parentId == null ? Collections.<Long>emptySet() : Collections.singleton(parentId);
		return findElementsByParentId(parentIds, elementKinds, loadDetail);
	}
	
	@Override
	public Map<Long, IElement> findElementsByParentIdAndName(Collection<Long> parentIds, String name, Collection<ElementKind> elementKinds, boolean loadDetail){
		IModelElement me = new ModelElement();
		// Only children of the given parents carrying the given name are resolved.
		final Collection<IdObjBranchVersion> ids = me.findElementChildWithName(parentIds, name);
		return me.findElementsByIdBranchVersion(ids, elementKinds, loadDetail);
	}

	@Override
	public IElement findElementByParentIdAndName(Long parentId, String name, Collection<ElementKind> elementKinds, boolean loadDetail) {
		// A null parent short-circuits to null without querying.
		if(parentId == null){
			return null;
		} else {
			final Map<Long, IElement> children = findElementsByParentIdAndName(Collections.singleton(parentId), name, elementKinds, loadDetail);
			// If several children share the name, the first in map iteration order is returned.
			return getFirstElementOrNull(children);
		}
	}	
	
	@Override
	public Map<Long,IElement> findElementsRelatedFrom(Collection<Long> fromIds, Collection<RelationKind> relationKinds, Collection<ElementKind> elementKinds, boolean loadDetail) {
		// Looks up relations leaving fromIds with the given relation kinds and no target
		// restriction passed.
		final List<XmElementRelationPO> relations = findRelation(fromIds, null, relationKinds);
		// Collects target ids into a set, so several relations to the same element load it only
		// once.
		final Set<Long> toIds = IdUtilPO.toAsPOSet1(relations);
		final IModelElement me = new ModelElement();
		final Map<Long, IElement> elementsMap = me.findElementById(toIds, elementKinds, loadDetail);
		// Filters again after loading so only elements of the requested kinds, or all persistent
		// kinds when none are given, are returned.
		return filterByElementKind(elementKinds, elementsMap);
	}
	
	/**
	 * Removes entries through the values view, so the map passed in is modified and returned as
	 * the same object.
	 */
	private static Map<Long, IElement> filterByElementKind(Collection<ElementKind> elementKinds, Map<Long, IElement> elementsMap) {
		// Null means no restriction beyond persistent kinds, e.g. null kinds keep every element
		// whose kind is in ELEMENT_ALL_PERSISTENT.
		Collection<ElementKind> filter = elementKinds != null ? elementKinds : ElementKindUtil.ELEMENT_ALL_PERSISTENT;
		Iterator<IElement> it = elementsMap.values().iterator();
		while(it.hasNext()){
			IElement po = it.next();
			if(! filter.contains(po.getElementKind())){
				it.remove();
			}
		}
		return elementsMap;
	}
	
	
	@Override
	public Map<Long,IElement> findElementsRelatedTo(Collection<Long> toIds, Collection<RelationKind> relationKinds, Collection<ElementKind> elementKinds, boolean loadDetail) {
		// Mirror of findElementsRelatedFrom: relations ending at toIds are collected and their
		// source ids loaded.
		final List<XmElementRelationPO> relations = findRelation(null, toIds, relationKinds);
		// Source ids are gathered into a set, so duplicate sources collapse to one lookup.
		final Set<Long> fromIds = IdUtilPO.fromIdAsPOSet1(relations);
		final IModelElement me = new ModelElement();
		final Map<Long, IElement> elementsMap = me.findElementById(fromIds, elementKinds, loadDetail);
		return filterByElementKind(elementKinds, elementsMap);
	}
	
	@Override
	public Map<Long,IElement> findElementsByName(String name, Collection<ElementKind> elementKinds, boolean loadDetail) {
		IModelElement me = new ModelElement();
		// Name lookup and loading both use the same kind restriction.
		final List<IdObjBranchVersion> ids = me.findElementsByName(name, elementKinds);
		return me.findElementsByIdBranchVersion(ids, elementKinds, loadDetail);
	}
	
	/**
	 * Which element counts as first depends on the map implementation's iteration order.
	 */
	private static IElement getFirstElementOrNull(Map<Long, IElement> map) {
		final Iterator<IElement> it = map.values().iterator();
		if(it.hasNext()){
			return it.next();
		} else {
			return null;
		}	
	}	
	
	@Override
	public List<IElement> findElementsByParentIdSorted(Long parentId, Collection<ElementKind> includedTypes, boolean includeDeleted){
		IModelElement me = new ModelElement();
		return me.findChildPOsSorted(parentId, includedTypes, includeDeleted);
	}
	
	@Override
	public Collection<IElement> findLostElements() {
		IModelElement me = new ModelElement();
		return me.findLostElements();
	}
	
	@Override
	public Map<Long, IElement> findAllScripts(boolean loadDetail) {
		// Scripts are searched only within the enlarged picker set of the calling context.
		final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
		// With no pickers the query is skipped entirely and an empty map is returned.
		if (pickerIds.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String,Object> params = CollectionUtil.newMap(0);
		params.put("pickerId", pickerIds);
		// The named query result is cast to version ids; the query is expected to return
		// IdObjBranchVersion rows.
		final List<IdObjBranchVersion> scriptIds = (List<IdObjBranchVersion>) getNamedQueryResult("XmAttachmentPO.getAllScripts", params);
		final IModelElement me = new ModelElement();
		// Loads the script versions restricted to the SCRIPT kind.
		return me.getElementsByIdBranchVersion(scriptIds, ElementKind.SCRIPT.getSingleton(), loadDetail);
	}

	@Override
	public XmElementRelationPO createRelation(Long fromId, RelationKind relationKind, Long toId) {
		// Throws NonExistentElementException if fromId does not exist, so no relation is created
		// from a missing element.
		final IElement fromElem = getElementById(fromId);
		
		// The relation is attached to the current version of the source element; the target is
		// given only by id.
		return StructureUtil.createRelation(fromElem.getVersion(), relationKind, toId);
	}

	@Override
	public List<IdObjBranchVersion> getElementsWithDeadLinks() {
		IModelElement me = new ModelElement();
		return me.getElementsWithDeadLinks();
	}

	@Override
	public Collection<DeadLinkData> getDeadLinks(IdObjBranchVersion id) {
		IModelElement me = new ModelElement();
		return me.getDeadLinks(id);
	}

	@Override
	public List<IdObjBranchVersion> getAllChildModelDomainIds(Long parentId) {
		IModelElement me = new ModelElement();
		return me.getAllChildModelDomainIds(parentId);
	}

	@Override
	public void checkElements(Collection<Long> elementIds, boolean deadLinksAllowed) {
		// Flushes and clears first, so checks read the current database state, including this
		// transaction's writes; this happens even when the id list is empty.
		this.flushAndClearCurrentEntityManager();

		if(elementIds == null || elementIds.isEmpty()){
			return;
		}
		
		// deadLinksAllowed selects the check mode; false checks everything including dead links.
		CheckMode mode = deadLinksAllowed ? CheckMode.ALL_DEAD_LINKS_ALLOWED : CheckMode.ALL;
		// Elements of any kind are loaded with detail; missing ids raise
		// NonExistentElementException here.
		Map<Long, IElement> elements = this.getElementsById(elementIds, ElementKindUtil.ELEMENT_ALL, true);

		ParentHierarchy ph = new ParentHierarchy();
		// The hierarchy is filled before the checker is built because the checker receives it in
		// its constructor.
		this.addParentHierarchy(elementIds, ph);

		Map<Long, IElementVersionPO> elementVersionMap = CollectionUtil.newMap(0);
		// Elements without a version are left out of the map and skipped in the element check
		// below.
		for(Map.Entry<Long, IElement> entry : elements.entrySet()){
			if(entry.getValue().hasVersion()){
				elementVersionMap.put(entry.getKey(), entry.getValue().getIElementVersionPO());
			}
		}
		// The two null arguments are passed as given; only the version map and hierarchy are
		// supplied.
		SynchronModelChecker checker = new SynchronModelChecker(elementVersionMap, null, null, ph);
		
		// 1. check elements
		for(IElement element : elements.values()){
			if(element.hasVersion()){
				checker.checkPO(element.getIElementVersionPO(), mode);
			}
		}
		
		// 2. check relations
		List<XmElementRelationPO> allRelations = this.findRelation(elementIds, (Long)null, null);
		for(XmElementRelationPO rel : allRelations){
			checker.checkRelation(rel, mode);
		}
	}
	
	/**
	 * Compares the loaded source domain's branch and version with those stored on the relation; a
	 * missing domain never matches.
	 */
	private static boolean pickedRelationSourceMatches(IElement sourceDomain, int branchId, int versionId) {
		if(sourceDomain == null){
			return false;
		} else {
			IElementVersionPO version = sourceDomain.getIElementVersionPO();		
			return version.getId().getBranchId() == branchId && version.getId().getVersionId() == versionId;
		}
	}
	
	/* The target picker must lie within the date range and branch limit of the relation. */
	private static boolean pickedRelationTargetMatches(XmVersionPickerPO targetDomainPicker, Long minPickerDate, Long maxPickerDate, Integer maxBranchId) {
		// No target picker means no relation can match.
		if(targetDomainPicker == null){
			return false;
		} else {
			// Each limit is checked only when set; for example with write date 150, min 100, max
			// 200 and max branch 3, a picker on branch 4 is still rejected by the branch limit.
			long actualPickerDate = targetDomainPicker.getLastWriteDate();
			if(minPickerDate != null && actualPickerDate < minPickerDate){
				return false;
			}
			if(maxPickerDate != null && actualPickerDate > maxPickerDate){
				return false;
			}
			int actualBranchId = targetDomainPicker.getTargetBranchId();
			if(maxBranchId != null && actualBranchId > maxBranchId){
				return false;
			} 
			return true;
		}
	}

	@Override
	public Map<Long, XmElementPO> getElementPOsByIds(Collection<Long> ids) {
		IModelElement me = new ModelElement();
		Map<Long, XmElementPO> result = me.findElementById(ids);
		// Collects every id that was not found so the exception names all of them, not just the
		// first.
		Collection<Long> missingIds = CollectionUtil.newList(0);
		for(Long id : ids){
			if(! result.containsKey(id)){
				missingIds.add(id);
			}
		}
		if (!missingIds.isEmpty()) {
			throw new NonExistentElementException(missingIds);
		}
		return result;
	}

	/**
	 * Public but not part of the local interface; behaves like getElementPOsByIds for one id.
	 */
	public XmElementPO getElementPOById(Long id) {
		IModelElement me = new ModelElement();
		// A null id becomes an empty set, so results.get(null) finds nothing and
		// NonExistentElementException is thrown with an empty id set.
		Set<Long> ids = id == null ? Collections.<Long>emptySet() : Collections.singleton(id);
		Map<Long, XmElementPO> results = me.findElementById(ids);
		XmElementPO result = results.get(id);
		if (result == null) {
			throw new NonExistentElementException(ids);
		}
		return result;
	}

	@Override
	public Map<Long, String> findParentUuidsByKind(ElementKind elementKind) {
		IModelElement me = new ModelElement();
		Map<Long, String> result = me.findParentUuidsByKind(elementKind);
		return result;
	}

	@Override
	public Map<Long, String> findElementNamesByKind(ElementKind elementKind) {
		
		IModelElement me = new ModelElement();
		Map<Long, String> result = me.findElementNamesByKind(elementKind);
		return result;
	}

	@Override
	public Map<String, IdObjBranchVersion> findElementVersionIdsByKind(Collection<ElementKind> elementKinds) {
		IModelElement me = new ModelElement();
		Map<String, IdObjBranchVersion> result = me.findElementVersionIdsByKind(elementKinds);
		return result;
	}

	@Override
	public Map<String, Long> findElementPickerIdsByKind(Collection<ElementKind> elementKinds) {
		IModelElement me = new ModelElement();
		Map<String, Long> result = me.findElementPickerIdsByKind(elementKinds );
		return result;
	}

	@Override
	public List<String> findInterfaceGroups() {
		IModelElement me = new ModelElement();
		return me.findInterfaceGroups();
	}

	@Override
	public List<String> findScriptGroups() {
		IModelElement me = new ModelElement();
		return me.findScriptGroups();
	}

}
