/*
 * Reads version-picked element rows through named queries and compares what two version pickers
 * pick for a set of elements. compareLatest groups elements by domain, resolves each domain's
 * target branch from the caller context, then per branch compares the LATEST picker with the
 * LATEST_PUBLISHED picker through comparePickedElementVersions and collects the ids of differing
 * elements. The finder methods split long element id lists into chunks of 1000 and reuse one
 * query, resetting only the element id parameter per chunk. Rows marked deleted are filtered
 * either by the query parameter or in memory, depending on the method.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.modelling.modelapi.api.PickedElementComparison;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.devel.PickedElementPOByIdComparator;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.Nullable;

public class PickedElementPOAccessor extends AbstractPOAccessor {

	public PickedElementPOAccessor(String sessionId) {
		super(sessionId);
	}

	/**
	 * Loads each picker's picked rows for the same ids, always without rows marked deleted, and
	 * leaves the actual comparison to PickedElementComparison.
	 */
	public PickedElementComparison comparePickedElementVersions(Long pickerId1, Long pickerId2,
			Collection<Long> ids) {

		List<XmVersionPickedElementPO> picker1Versions = findVersionPickedElements(ids, pickerId1, false);

		List<XmVersionPickedElementPO> picker2Versions = findVersionPickedElements(ids, pickerId2, false);

		PickedElementComparison result = new PickedElementComparison();
		result.addVersionsForFirstPicker(picker1Versions);
		result.addVersionsForSecondPicker(picker2Versions);
		return result;
	}

	public Set<Long> compareLatest(Collection<? extends IElementVersionPO> elements) {

		Map<Long, List<Long>> domainMap = CollectionUtil.newMap(0);
		Map<Long, Integer> branchMap = CollectionUtil.newMap(0);

		for (IElementVersionPO element : elements) {
			Long domainId = element.getElement().getDomainId();

			// Elements without a domain have no domain picker to resolve, so they are never
			// compared and never appear in the result.
			if (domainId == null) {
				continue;
			}
			List<Long> domainElements = CollectionUtil.getList(domainMap, domainId, 0);
			domainElements.add(IdUtilPO.asPO(element));
			// The target branch is resolved only the first time a domain is seen; later elements
			// of the same domain reuse the stored branch id.
			branchMap.computeIfAbsent(domainId, domainID -> 
				IdUtilBranch.asPO(CallerContext.getVersionPickerForDomain(domainId).getTargetBranchId()));
		}

		return compareLatest(domainMap, branchMap);
	}

	public Set<Long> compareLatest(Map<Long, List<Long>> domainMap, Map<Long, Integer> branchMap) {

		VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
		Set<Long> result = CollectionUtil.newSet(0);

		for (Map.Entry<Long, List<Long>> entry : domainMap.entrySet()) {

			// branchMap must hold an entry for every domainMap key, since a missing entry fails
			// when the Integer is unboxed to int.
			int branchId = branchMap.get(entry.getKey());
			XmVersionPickerPO latest = vpa.findVersionPicker(branchId,
					VersionPickerKind.LATEST);
			XmVersionPickerPO pub = vpa.findVersionPicker(branchId,
					VersionPickerKind.LATEST_PUBLISHED);
			// A branch lacking either picker is skipped, so its elements are reported as not
			// different.
			if (latest == null || pub == null) {
				continue;
			}
			Long latestId = IdUtil.asPO(latest.getId());
			Long pubId = IdUtil.asPO(pub.getId());
			// The LATEST picker goes in as the first picker and LATEST_PUBLISHED as the second.
			PickedElementComparison comp = this.comparePickedElementVersions(
					latestId, pubId,
					entry.getValue());
			result.addAll(comp.getIdsOfDifferentElements());
		}

		return result;
	}

	public List<XmVersionPickedElementPO> findVersionPickedElements(Collection<Long> elementIds,
			boolean includeMarkedDeleted) {
		List<XmVersionPickedElementPO> result = new ArrayList<>();

		// Picker ids come from the caller context; with none there is nothing to match, so the
		// database is not queried.
		Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
		if (pickerIds.isEmpty()) {
			return result;
		}

		Query query = em.createNamedQuery("XmVersionPickedElementPO.byPickerIdElementIdAndIncludeIsDeleted");
		query.setParameter("pickerId", pickerIds);
		query.setParameter("includeIsDeleted", includeMarkedDeleted);

		// The same query is rerun per chunk, e.g. 2500 ids give chunks of 1000, 1000 and 500, and
		// the three result lists are appended in that order.
		for (List<Long> part : QueryUtil.partition(elementIds, 1000)) {

			query.setParameter("elementId", part);
			@SuppressWarnings("unchecked")
			List<XmVersionPickedElementPO> partResult = query.getResultList();
			result.addAll(partResult);
		}

		return result;
	}

	private List<XmVersionPickedElementPO> findVersionPickedElements(Collection<Long> elementIds,
			Long versionPickerId, boolean includeMarkedDeleted) {

		// A null id collection selects the picker-only query, which has no deleted flag parameter,
		// so deleted rows are dropped in memory below instead.
		String queryName = (elementIds == null ? "XmVersionPickedElementPO.byPicker"
				: "XmVersionPickedElementPO.byPickerIdElementIdAndIncludeIsDeleted");
		Query query = this.em.createNamedQuery(queryName);
		query.setParameter("pickerId", versionPickerId);

		List<XmVersionPickedElementPO> result = CollectionUtil.newList(0);

		if (elementIds == null) {

			@SuppressWarnings("unchecked")
			List<XmVersionPickedElementPO> pickedElements = query.getResultList();

			for (XmVersionPickedElementPO elem : pickedElements) {
				if (elem.isDeleted() && !includeMarkedDeleted) {
					continue;
				}
				result.add(elem);
			}

		} else {

			// Only the element-id query takes includeIsDeleted, so it is set here rather than
			// before the branch.
			query.setParameter("includeIsDeleted", includeMarkedDeleted);

			for (List<Long> part : QueryUtil.partition(elementIds, 1000)) {

				query.setParameter("elementId", part);
				@SuppressWarnings("unchecked")
				List<XmVersionPickedElementPO> partResult = query.getResultList();
				result.addAll(partResult);
			}
		}

		return result;
	}

	public List<XmVersionPickedElementPO> findVersionPickedElements(Long elementId, boolean includeMarkedDeleted) {

		// Returns rows of every picker that picks this element, filtering deleted ones in memory
		// rather than in the query.
		Query query = this.em.createNamedQuery("XmVersionPickedElementPO.byElementId");
		query.setParameter("elementId", elementId);
		List<XmVersionPickedElementPO> result = new ArrayList<>();

		@SuppressWarnings("unchecked")
		List<XmVersionPickedElementPO> resultList = query.getResultList();
		for (XmVersionPickedElementPO p : resultList) {
			if (p.isDeleted() && !includeMarkedDeleted) {
				continue;
			}
			result.add(p);
		}
		return result;
	}

	public Map<IdObjBranchVersion, List<XmVersionPickedElementPO>> findVersionPickedElementsByVersions(Collection<IdObjBranchVersion> ids,
			boolean includeMarkedDeleted) {

		Query query = this.em.createNamedQuery("XmVersionPickedElementPO.byElementIdBranchIdVersionIds");
		query.setParameter("idObjBranchVersionId", ids);
		Map<IdObjBranchVersion, List<XmVersionPickedElementPO>> result = new HashMap<>();
		@SuppressWarnings("unchecked")
		List<XmVersionPickedElementPO> resultList = query.getResultList();
		for (XmVersionPickedElementPO p : resultList) {
			if (p.isDeleted() && !includeMarkedDeleted) {
				continue;
			}
			// The key is rebuilt from the element id and the picked branch and version, so rows of
			// different pickers that pick the same element version end up in one list.
			IdObjBranchVersion id = new IdObjBranchVersion(p.getId().getElementId(), p.getBranchId(), p.getVersionId());
			@Nullable List<XmVersionPickedElementPO> versionPickedElementPOs = result.get(id);
			if (versionPickedElementPOs == null) {
				versionPickedElementPOs = new ArrayList<>();
				result.put(id, versionPickedElementPOs);
			}
			versionPickedElementPOs.add(p);
		}
		for (Map.Entry<IdObjBranchVersion, List<XmVersionPickedElementPO>> entry : result.entrySet()) {
			// Sorting each list with PickedElementPOByIdComparator makes its order independent of
			// the order the query returned.
			entry.getValue().sort(PickedElementPOByIdComparator.INSTANCE);
		}
		return result;
	}

	public Map<Long, XmVersionPickedElementPO> findVersionPickedElementsMap(Collection<Long> elementIds,
			Long versionPickerId, boolean includeMarkedDeleted) {

		Query query = this.em.createNamedQuery("XmVersionPickedElementPO.byPickerIdElementIdAndIncludeIsDeleted");
		query.setParameter("pickerId", versionPickerId);
		query.setParameter("includeIsDeleted", includeMarkedDeleted);
		Map<Long, XmVersionPickedElementPO> result = CollectionUtil.newMap(CollectionUtil.size(elementIds));

		for (List<Long> part : QueryUtil.partition(elementIds, 1000)) {
			query.setParameter("elementId", part);
			@SuppressWarnings("unchecked")
			List<XmVersionPickedElementPO> partResult = query.getResultList();
			for (XmVersionPickedElementPO elem : partResult) {
				// Keyed by element id; if one element id appears in several rows, the row read
				// last replaces the earlier one.
				result.put(IdUtilPO.asPO(elem), elem);
			}
		}

		return result;
	}
}
