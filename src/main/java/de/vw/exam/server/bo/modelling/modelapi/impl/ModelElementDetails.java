/*
 * Finds elements and their version details in bulk: by sync id, by versioned element ids, as
 * children of parent elements, or as sources of relations towards given targets. Detail lookups
 * end in LoadElementVersion.get().loadVersioned. Results are keyed by the plain element id from
 * IdUtilPO.asPO, and only values that are XmElementDetailPO are kept. The single-id and
 * single-kind overloads only reshape their arguments and delegate. Database queries are restricted
 * to the picker ids of CallerContextExtended.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.LoadElementVersion;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;

abstract class ModelElementDetails extends ModelElementVersions {
    protected ModelElementDetails(String sessionId) {
        super(sessionId);
    }

    @Override
    public Map<String, List<IdObjBranchVersion>> findElementsBySyncId(Collection<String> syncIds,
        Collection<ElementKind> elementKinds) {

        Map<String, List<IdObjBranchVersion>> map = new HashMap<String, List<IdObjBranchVersion>>();

        int size = CollectionUtil.size(syncIds);
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        // Empty sync ids, empty element kinds or no picker ids give an empty map with no query
        // run.
        if (size == 0 || CollectionUtil.size(elementKinds) == 0 || pickerIds.isEmpty()) {
            return map;
        }

        // at most 1000 sync ids per query, the rest is loaded recursively
        Collection<String> syncIdsToLoad;
        // Large inputs are split so that each query binds at most 1000 ids. The ids are copied
        // into a HashSet, 1000 are moved out into syncIdsToLoad, and the rest is handled by a
        // recursive call whose map is merged first. For example, 2500 distinct ids are loaded as
        // 1000 here, then 1000 and 500 in the nested calls. The parts are disjoint, so putAll
        // never overwrites an entry from this call.
        if (size > 1000) {
            Collection<String> synIdsCopy = new HashSet<String>(syncIds);
            syncIdsToLoad = new HashSet<String>();
            Iterator<String> it = synIdsCopy.iterator();
            for (int i = 0; i < 1000; i++) {
                syncIdsToLoad.add(it.next());
                it.remove();
            }
            map.putAll(findElementsBySyncId(synIdsCopy, elementKinds));
        } else {
            syncIdsToLoad = syncIds;
        }

        // Only PACKAGE, LEGACY_TEST_CASE and TEST_CASE have a sync id query. Any other requested
        // kind adds nothing to the result.
        if (elementKinds.contains(ElementKind.PACKAGE)) {
            Query query = em.createNamedQuery("XmPackagePO_findBySyncId");
            query.setParameter("id", syncIdsToLoad);
            query.setParameter("pickerId", pickerIds);
            @SuppressWarnings("unchecked")
            List<Object[]> result = query.getResultList();
            for (Object[] detail : result) {
                // Each row holds the sync id and the element's versioned id. A sync id can collect
                // several ids, for example from different kinds or versions.
                String syncId = (String) detail[0];
                IdObjBranchVersion elementId = (IdObjBranchVersion) detail[1];
                CollectionUtil.getList(map, syncId, 0).add(elementId);
            }
        }

        if (elementKinds.contains(ElementKind.LEGACY_TEST_CASE)) {
            Query query = em.createNamedQuery("XmLegacyTestCasePO.findBySyncId");
            query.setParameter("id", syncIdsToLoad);
            query.setParameter("pickerId", pickerIds);
            @SuppressWarnings("unchecked")
            List<Object[]> result = query.getResultList();
            for (Object[] detail : result) {
                String syncId = (String) detail[0];
                IdObjBranchVersion elementId = (IdObjBranchVersion) detail[1];
                CollectionUtil.getList(map, syncId, 0).add(elementId);
            }
        }

        if (elementKinds.contains(ElementKind.TEST_CASE)) {
            Query query = em.createNamedQuery("XmTestCasePO.findBySyncId");
            query.setParameter("id", syncIdsToLoad);
            query.setParameter("pickerId", pickerIds);
            @SuppressWarnings("unchecked")
            List<Object[]> result = query.getResultList();
            for (Object[] detail : result) {
                String syncId = (String) detail[0];
                IdObjBranchVersion elementId = (IdObjBranchVersion) detail[1];
                CollectionUtil.getList(map, syncId, 0).add(elementId);
            }
        }

        return map;
    }

    @Override
    public Map<Long, XmElementDetailPO> findElementDetailPOByElementVersions(
        Collection<XmElementVersionPO> elements) {
        // Groups the versioned ids by element kind in an EnumMap, so loadVersioned is called once
        // per kind instead of once per element.
        Map<ElementKind, List<IdObjBranchVersion>> map = new EnumMap<ElementKind, List<IdObjBranchVersion>>(
            ElementKind.class);

        for (XmElementVersionPO element : elements) {
            // Checks.requireNonNull throws on an element with a null kind or id, which would
            // otherwise land in the wrong group.
            ElementKind kind = Checks.requireNonNull(element.getElementKind());
            List<IdObjBranchVersion> list = CollectionUtil.getList(map, kind, 0);
            list.add(Checks.requireNonNull(element.getId()));
        }

        Map<Long, XmElementDetailPO> result = new HashMap<Long, XmElementDetailPO>(elements.size());
        // foreach elementKind
        for (Map.Entry<ElementKind, List<IdObjBranchVersion>> entry : map.entrySet()) {
            ElementKind kind = entry.getKey();
            List<IdObjBranchVersion> ids = entry.getValue();
            // bulk load via singleton loader
            Map<IdObjBranchVersion, IElementVersionPO> poMap = LoadElementVersion.get().loadVersioned(em, ids,
                kind);
            // now store values of poMap in result map
            for (Map.Entry<IdObjBranchVersion, IElementVersionPO> poMapEntry : poMap.entrySet()) {
                IElementVersionPO ev = poMapEntry.getValue();
                // Loaded versions that are not XmElementDetailPO are dropped. If two versions
                // share an element id, the one put last replaces the earlier one in the result.
                if (ev instanceof XmElementDetailPO) {
                    result.put(IdUtilPO.asPO(poMapEntry.getKey()), (XmElementDetailPO) ev);
                }
            }
        }
        return result;
    }

    @Override
    public Map<Long, XmElementDetailPO> findElementDetailPOByIdVersions(Collection<IdObjBranchVersion> ids,
        Collection<ElementKind> elementKinds) throws NonExistentElementException {
        // A null id collection or null element kinds give an empty map.
        if (ids == null || elementKinds == null) {
            return new HashMap<Long, XmElementDetailPO>(0);
        }
        // The HashSet removes duplicate ids before loading.
        Collection<IdObjBranchVersion> tmpIds = new HashSet<IdObjBranchVersion>(ids);

        Map<IdObjBranchVersion, IElementVersionPO> poMap = LoadElementVersion.get().loadVersioned(em, tmpIds,
            elementKinds);
        Map<Long, XmElementDetailPO> result = new HashMap<Long, XmElementDetailPO>(poMap.size());
        for (Map.Entry<IdObjBranchVersion, IElementVersionPO> entry : poMap.entrySet()) {
            IElementVersionPO ev = entry.getValue();
            // The kind is checked again after loading, so a loaded version of a kind the caller
            // did not ask for is left out.
            if (ev instanceof XmElementDetailPO && elementKinds.contains(ev.getElementKind())) {
                result.put(IdUtilPO.asPO(entry.getKey()), (XmElementDetailPO) entry.getValue());
            }
        }
        return result;
    }

    @Override
    public Map<Long, XmElementDetailPO> findElementDetailPOChildren(Collection<Long> ids,
        Collection<ElementKind> elementKinds) {
        // Null or empty element kinds give an empty map without any lookup.
        if (elementKinds != null && !elementKinds.isEmpty()) {
            // children ids per parent element
            Map<Long, List<IdObjBranchVersion>> childIds = findElementChildren(ids);
            // a combined collection of all children ids of all parent elements
            Collection<IdObjBranchVersion> combinedIds = new ArrayList<IdObjBranchVersion>();
            for (List<IdObjBranchVersion> idList : childIds.values()) {
                combinedIds.addAll(idList);
            }
            // load only the element to get the element kind
            Map<Long, IElement> children = findElementsByIdBranchVersion(combinedIds, elementKinds, false);
            List<Long> filteredIds = new ArrayList<Long>();
            for (IElement childPO : children.values()) {
                if (elementKinds.contains(childPO.getElementKind())) {
                    filteredIds.add(IdUtilElement.asPO(childPO));
                }
            }
            // load elements with filtered ids, keep the detail only if a version detail is available
            Map<Long, IElement> elements = getElementById(filteredIds, elementKinds, true);
            Map<Long, XmElementDetailPO> result = new HashMap<Long, XmElementDetailPO>();
            for (Map.Entry<Long, IElement> element : elements.entrySet()) {
                // Children without a version detail are left out of the result rather than mapped
                // to null.
                if (element.getValue().hasVersionDetail()) {
                    result.put(element.getKey(), element.getValue().getDetail());
                }
            }
            return result;
        } else {
            return new HashMap<Long, XmElementDetailPO>();
        }
    }

    @Override
    public Map<Long, XmElementDetailPO> findElementDetailPOChildren(Long id, Collection<ElementKind> elementKinds)
        throws NonExistentElementException {
        // Wraps the single parent id in a list via IdUtil.asPOList0 and uses the collection
        // variant.
        return findElementDetailPOChildren(IdUtil.asPOList0(id), elementKinds);
    }

    // FIXME: The elementKind (! not relationKind) like interface, operation, parameter should be added or not?
    @Override
    public Map<Long, XmElementDetailPO> findElementDetailRelatedTo(Collection<Long> toIds,
        Collection<RelationKind> relationKinds, Collection<ElementKind> elementKinds) {
        // Finds relations of the given kinds pointing at toIds, with IdUtil.NULLID_PO in the
        // source position. The versioned source id of each relation is collected. Relations
        // without a source version id are skipped, and the set removes sources found through
        // several relations.
        List<XmElementRelationPO> relations = findRelation(IdUtil.NULLID_PO, toIds, relationKinds);
        Set<IdObjBranchVersion> implementationIds = new HashSet<IdObjBranchVersion>(relations.size());
        for (XmElementRelationPO relation : relations) {
            IdObjBranchVersion id = IdUtilPO.fromAsVersion(relation);
            if (id != null) {
                implementationIds.add(id);
            }
        }
        return findElementDetailPOByIdVersions(implementationIds, elementKinds);
    }

    @Override
    public Map<Long, XmElementDetailPO> findElementDetailRelatedTo(Collection<Long> toIds,
        RelationKind relationKind, ElementKind elementKind) {
        // A non-null kind becomes its singleton set, and a null kind is passed on as null. A null
        // elementKind therefore yields an empty map, because findElementDetailPOByIdVersions
        // returns early on null element kinds.
        Set<RelationKind> relationKinds = (relationKind != null) ? relationKind.getSingleton() : null;
        Set<ElementKind> elementKinds = (elementKind != null) ? elementKind.getSingleton() : null;
        return findElementDetailRelatedTo(toIds, relationKinds, elementKinds);
    }
}
