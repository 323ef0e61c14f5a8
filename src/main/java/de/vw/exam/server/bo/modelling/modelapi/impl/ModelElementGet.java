/*
 * Loads model elements within the caller's picker scope and wraps them as IElement. Plain element
 * ids are first mapped to branch-version ids by translateIds. getElementsByIdBranchVersion then
 * loads those ids through LoadElementVersion, and addVersionsToMap filters them by element kind.
 * Ids with no visible version fall back to findElementById and addElementsToMap. The single-id and
 * sorted variants delegate to these bulk methods. Missing ids end in NonExistentElementException
 * and wrong kinds in ElementKindMismatchException. All queries run on the shared entity manager
 * em.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.CompareElementByOrdinal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.ElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.LoadElementVersion;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.persistence.Query;

abstract class ModelElementGet extends ModelElementGetNames {
	protected ModelElementGet(String sessionId) {
		super(sessionId);
	}

	@Override
	public XmElementDetailPO getElementDetailPOById(Long id, ElementKind elementKind) {
		// elementKind must be non-null because getSingleton is called on it; the element is loaded
		// with detail, and a missing id or another kind throws.
		IElement element = getElementById(id, elementKind.getSingleton(), true);
		return element.getDetail();
	}

	@Override
	public List<IElement> getElementSortedByOrdinal(Collection<IdObjBranchVersion> ids, ElementKind elementKind)
			throws NonExistentElementException, ElementKindMismatchException, ClassCastException {
		// A null kind turns off kind filtering, so any kind is returned.
		Set<ElementKind> elementKinds = (elementKind == null) ? null : elementKind.getSingleton();
		Map<Long, IElement> elements = getElementsByIdBranchVersion(ids, elementKinds, true);
		List<IElement> result = CollectionUtil.newList(elements.values());
		// The map values have no defined order, so they are copied into a list and sorted by
		// ordinal.
		Collections.sort(result, CompareElementByOrdinal.INSTANCE);
		return result;
	}
	
	@Override
	public XmElementVersionPO getElementVersionPOById(Long id) {
		// Loads without a kind filter and without detail, so an unknown id throws
		// NonExistentElementException before the version check.
		IElement element = getElementById(id, null, false);
		if (!element.hasVersion()) {
			// A null id is reported as IdUtil.NULLID_PO so the exception always carries a value.
			throw new NonExistentVersionException((id == null) ? IdUtil.NULLID_PO : id);
		}
		return element.getVersion();
	}
	
	@Override
	public Map<Long, XmElementVersionPO> getElementVersionPOByIdVersions(Collection<IdObjBranchVersion> ids, Collection<ElementKind> elementKinds) {
		if ((ids == null) || ids.isEmpty()) {
			return CollectionUtil.newMap(0);
		}
		
		LoadElementVersion loader = LoadElementVersion.get();
		Map<IdObjBranchVersion, XmElementVersionPO> map = loader.loadElementsVersioned(em, CollectionUtil.newList(ids));
		Map<Long, XmElementVersionPO> result = CollectionUtil.newMap(map.size());
		for (Entry<IdObjBranchVersion, XmElementVersionPO> entry : map.entrySet()) {
			// Re-keys each loaded version by its PO id, so callers look results up by plain
			// element id.
			result.put(IdUtilPO.asPO(entry.getKey()), entry.getValue());
		}

		// A size mismatch can also come from two requested versions sharing one PO id, so the ids
		// actually missing are computed before throwing.
		if (result.size() != ids.size()) {
			Set<Long> set = IdUtilPO.versionAsPOSet0(ids);
			set.removeAll(result.keySet());			
			if (!set.isEmpty()) {
				throw new NonExistentElementException(set, elementKinds);
			}
		}

		checkElementKind(result, elementKinds);
		
		return result;
	}

	@Override
	public Map<Long, IElement> getElementById(Collection<Long> ids, Collection<ElementKind> elementKinds,
			boolean loadDetail, boolean includeDeleted)	throws NonExistentElementException,	ElementKindMismatchException {
		if ((ids == null) || ids.isEmpty()) {
			return CollectionUtil.newMap(0);
		}

		// Ids outside the picker scope, or deleted ones when includeDeleted is false, get no
		// branch version here and so become candidates for the fallback below.
		List<IdObjBranchVersion> versionIds = translateIds(ids, includeDeleted);
		Map<Long, IElement> result = getElementsByIdBranchVersion(versionIds, elementKinds, loadDetail);
		
		// Collects the requested ids that the versioned load did not return.
		Set<Long> missingIds = CollectionUtil.newSet(ids);
		missingIds.removeAll(result.keySet());
		
		// Fallback lookup of the remaining ids without a branch version; addElementsToMap keeps
		// only those whose kind passes the widened filter.
		Map<Long, XmElementPO> elements = findElementById(missingIds);
		addElementsToMap(result, elements, elementKinds);

		// Removes every id findElementById found, including ones dropped for their kind, so those
		// are left out of the result without an exception.
		missingIds.removeAll(elements.keySet());
		if (!missingIds.isEmpty()) {
			throw new NonExistentElementException(missingIds, elementKinds);
		}
		
		return result;
	}
	
	@Override
	public Map<Long, IElement> getParentHierarchyElementById(Collection<Long> ids, boolean includeDeleted) throws NonExistentElementException {
		// Without picker ids nothing is visible, so an empty map is returned and no query runs.
		Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
		if (pickerIds.isEmpty() || (ids == null) || ids.isEmpty()) {
			return CollectionUtil.newMap(1);
		}

		List<IdObjBranchVersion> versionIds = translateIds(ids, includeDeleted);
		Map<Long, IElement> result = CollectionUtil.newMap(ids.size());
		// One named query is reused for every batch, and only its parameter is reset per batch.
		final Query query = em.createNamedQuery("ParentHierarchyElement");
		// Splits the ids into batches of at most 1000; each batch is passed through
		// QueryUtil.enlarge with the sizes 1, 5, 25, 125 and 1000.
		for (List<IdObjBranchVersion> sublist : QueryUtil.partition(versionIds, 1000)) {
			Collection<IdObjBranchVersion> list = QueryUtil.enlarge(sublist, new int[]{1, 5, 25, 125, 1000});
			query.setParameter("idObjBranchVersionId", list);
			@SuppressWarnings("unchecked")
			Collection<ParentHierarchyElement> queryResult = query.getResultList();
			for (ParentHierarchyElement element : queryResult) {
				// Ids the query does not return are left out, and no exception is thrown here.
				result.put(element.getPOId(), element);
			}
		}
		return result;
	}
	
	@Override
	public Map<Long, IElement> getElementById(Collection<Long> ids,	Collection<ElementKind> elementKinds, boolean loadDetail)
			throws NonExistentElementException,	ElementKindMismatchException {
		return getElementById(ids, elementKinds, loadDetail, false);
	}	

	@Override
	public IElement getElementById(Long id, Collection<ElementKind> elementKinds, boolean loadDetail) 
			throws NonExistentElementException,	ElementKindMismatchException	{

		// Delegates to the bulk method with includeDeleted false and then looks the id up again,
		// so a null result also raises NonExistentElementException.
		Map<Long, IElement> elements = getElementById(IdUtil.asPOList0(id), elementKinds, loadDetail, false);
		IElement result = elements.get(id);
		if (result == null) {
			throw new NonExistentElementException(id);
		}
		return result;
	}
	
	/**
	 * Maps element ids to the branch-version ids visible under the caller's picker ids. The
	 * returned list follows ascending element id order, and ids with no match are skipped. An id
	 * given twice yields its match twice.
	 */
	public List<IdObjBranchVersion> translateIds(Collection<Long> elementIds, boolean includeDeleted) {
		Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
		if (pickerIds.isEmpty() || (elementIds == null) || elementIds.isEmpty()) {
			return CollectionUtil.newList(0);
		}

		String queryName = (includeDeleted)
					? "IdObjBranchVersion.byElementId.includingDeleted"
					: "IdObjBranchVersion.byElementId";
		List<Long> elementIdList = CollectionUtil.newList(elementIds);

		// drop every null id before sorting
		while (elementIdList.remove(null)) {
		}
		
		Collections.sort(elementIdList);
		Map<Long, IdObjBranchVersion> found = CollectionUtil.newMap(elementIds.size());
		
		for (List<Long> sublist : QueryUtil.partition(elementIdList, 1000)) {
			Query query = em.createNamedQuery(queryName);

			Collection<Long> sublistEnlarged = QueryUtil.enlarge(sublist, new int[]{1, 5, 25, 125});
			query.setParameter("elementId", sublistEnlarged);
			query.setParameter("pickerId", pickerIds);
			
			// Only single-id lookups without deleted rows and with more than one picker id are
			// marked cacheable.
			if (!includeDeleted && (sublist.size() == 1) && (pickerIds.size() > 1)) {
				query.setHint("org.hibernate.cacheable", Boolean.TRUE);
			}
			
			@SuppressWarnings("unchecked")
			Collection<IdObjBranchVersion> queryResult = query.getResultList();
			for (IdObjBranchVersion id : queryResult) {
				// Keyed by element id so the loop below can restore the sorted input order.
				found.put(id.getElementId(), id);
			}
		}

		List<IdObjBranchVersion> result = CollectionUtil.newList(found.size());
		for (Long id : elementIdList) {
			IdObjBranchVersion iobv = found.get(id);
			if (iobv != null) {
				result.add(iobv);
			}
		}
		
		return result;
	}
	
	@Override
	public Map<Long, IElement> getElementsByIdBranchVersion(Collection<IdObjBranchVersion> ids,
			Collection<ElementKind> elementKinds, boolean loadDetail) throws NonExistentElementException {
		// Returns a new empty map for empty input, so callers such as getElementById can add to
		// it.
		Map<Long, IElement> result = CollectionUtil.newMap(0);
		if ((ids == null) || ids.isEmpty()) {
			return result;
		}

		// missing is handed to the loader, and nothing else in this method shrinks it. The check
		// below therefore relies on the loader removing each loaded key from it.
		Set<IdObjBranchVersion> missing = CollectionUtil.newSet(ids);
		LoadElementVersion loader = LoadElementVersion.get();
		if (loadDetail) {
			// With loadDetail set, the loader also receives the kind filter and returns detail
			// objects; otherwise only the version rows are loaded.
			Map<IdObjBranchVersion, IElementVersionPO> details = loader.loadVersioned(em, missing, elementKinds);
			addVersionsToMap(result, details, elementKinds, true);
		} else {
			Map<IdObjBranchVersion, XmElementVersionPO> versions = loader.loadElementsVersioned(em, missing);
			addVersionsToMap(result, versions, elementKinds, true);
		}
		
		if (!missing.isEmpty()) {
			throw new NonExistentElementException(IdUtilPO.versionAsPOSet0(missing), elementKinds);
		}
		
		return result;
	}
	
	protected void addToMap(final Map<Long, IElement> map, final Map<Long, IElementVersionPO> details) {
		for (Entry<Long, IElementVersionPO>  entry : details.entrySet()) {
			Long id = entry.getKey();
			IElementVersionPO detail = entry.getValue();
			IElement element = new ElementImpl(detail);
			map.put(id, element);
		}
	}
	
	/**
	 * Wraps each loaded version and keeps it under its PO id if the kind filter is null or
	 * contains its kind. Rejected versions are only recorded, and only when
	 * throwElementKindMismatch is set and they have a name; otherwise they are dropped silently.
	 */
	protected void addVersionsToMap(final Map<Long, IElement> map, 
			final Map<IdObjBranchVersion, ? extends IElementVersionPO> versions, Collection<ElementKind> elementKinds, 
			boolean throwElementKindMismatch) {
		Set<String> badNames = CollectionUtil.newSet(0);
		Set<ElementKind> foundBadKinds = ElementKind.getEnumeratorClass().noneOf();
		
		for (Entry<IdObjBranchVersion, ? extends IElementVersionPO>  entry : versions.entrySet()) {
			IdObjBranchVersion id = entry.getKey();
			IElementVersionPO version = entry.getValue();
			IElement element = new ElementImpl(version);
			if ((elementKinds == null) || elementKinds.contains(version.getElementKind())) {
				map.put(IdUtilPO.asPO(id), element);
			} else {
				String name = version.getName();
				if (throwElementKindMismatch && (name != null)) {
					badNames.add(name);
					foundBadKinds.add(version.getElementKind());
				}
			}
		}
		
		if (!foundBadKinds.isEmpty()) {
			// Names a kind in the exception only when every rejected element had the same kind.
			// For example, two rejects of one kind report that kind, while rejects of two kinds
			// report null.
			ElementKind singleKind = (foundBadKinds.size() != 1) ? null : foundBadKinds.iterator().next();
			throw new ElementKindMismatchException(badNames, singleKind, elementKinds);
		}
	}
	
	protected void addElementsToMap(final Map<Long, IElement> map,	final Map<Long, XmElementPO> elements,
			Collection<ElementKind> elementKinds) {
		// A null filter means all persistent kinds; the copy keeps the caller's collection
		// unchanged by the widening below.
		Set<ElementKind> realKinds = EnumSet.copyOf((elementKinds != null) ? 
				elementKinds : ElementKindUtil.ELEMENT_ALL_PERSISTENT);
		// Each group is added whole when the filter holds any member. For example, a filter with
		// one test flow kind accepts every kind in TEST_FLOW_KINDS.
		addAllKindsIfContained(realKinds, ElementKindUtil.ELEMENT_CLASS_WITH_OPERATION_PERSISTENT);
		addAllKindsIfContained(realKinds, ElementKindUtil.ELEMENT_OPERATION_PERSISTENT);
		addAllKindsIfContained(realKinds, ElementKindUtil.TEST_FLOW_KINDS);
		addAllKindsIfContained(realKinds, ElementKindUtil.PACKAGE_VARIANTS);
		
		for (Entry<Long, XmElementPO>  entry : elements.entrySet()) {
			Long id = entry.getKey();
			XmElementPO elmt = entry.getValue();
			if (realKinds.contains(elmt.getElementKind())) {
				IElement element = new ElementImpl(elmt);
				map.put(id, element);
			}
		}
	}	
	
	private static void addAllKindsIfContained(Set<ElementKind> elementKinds, Set<ElementKind> toAdd) {
		if (CollectionUtil.containsAny(elementKinds, toAdd)) { 
			elementKinds.addAll(toAdd);
		}		
	}
	
}
