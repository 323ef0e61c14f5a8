/*
 * Looks up model elements and their versions whose persistence is XmElementVersionPO, for the
 * version pickers of the current caller context. Most lookups bind the caller's picker ids into a
 * JPA named query or a per-database native SQL query. The resulting (element, branch, version)
 * triples are handed to findElementsByIdBranchVersion, which loads them through
 * LoadElementVersion. All queries go through the entity manager and session id held by the
 * superclass. Child lookups first narrow the picker ids via getPickersOfChildren.
 * findChildPOsSorted depends on findElementVersionPOChildrenSorted returning children already
 * sorted by kind and name.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.bo.modelling.modelapi.util.CompareElementByKindAndName;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.IDbSql;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.LoadElementVersion;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;

/**
 * Lookup of Element(Versions), if their persistency is XmElementVersionPO.
 */
@SuppressWarnings({"nls"})
abstract class ModelElementVersions extends ModelElementGet {

   // The session id is kept by the superclass; findLostElements and findElementChildren derive the
   // model name, and from it the database kind, from it.
   protected ModelElementVersions(final String sessionId) {
      super(sessionId);
   }

   @SuppressWarnings("unchecked")
   @Override
   public List<IdObjBranchVersion> findAllElementIDsByKind(final Collection<ElementKind> elementKinds) {
      // A null collection is rejected outright, whereas an empty collection is answered below with
      // an empty list.
      if (elementKinds == null) {
         throw new IllegalArgumentException("ElementKind must not be null."); //$NON-NLS-1$
      }
      final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
      final int size = CollectionUtil.size(elementKinds);
      // When there are no pickers or no kinds, a fresh list is returned without touching the
      // database, so an empty collection is never bound to an IN parameter.
      if (pickerIds.isEmpty() || size == 0) {
         return CollectionUtil.newList(1);
      }
      // Element kinds are stored as short codes, so the enum values are converted before binding.
      final Collection<Short> elementKindValues = StructureUtil.elementKindToPO(elementKinds);
      final Query query = this.em.createNamedQuery("XmElementVersionPO.byElementKind");
      query.setParameter("elementKind", elementKindValues); //$NON-NLS-1$
      query.setParameter("pickerId", pickerIds); //$NON-NLS-1$


      // The unchecked result is treated as IdObjBranchVersion rows, which assumes the named query
      // projects exactly that type.
      return query.getResultList();
   }

   /**
    * @return Collection of Elements that are lost.
    */
   @SuppressWarnings("unchecked")
   @Override
   public Collection<IElement> findLostElements() {
      final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
      // The native SQL differs per database, so the dialect is chosen from the model name encoded
      // in this session id.
      final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(this.sessionId));
      final String sql = ENativeQueries.LOST_ELEMENTS.get(dbKind);
      final Query query = this.em.createNativeQuery(sql);
      query.setParameter("pickerId", pickerIds); //$NON-NLS-1$
      final List<Object[]> queryResult = query.getResultList();
      final List<IdObjBranchVersion> list = CollectionUtil.newList(queryResult.size());
      for (final Object[] row : queryResult) {
         // Columns are read through Number because drivers may return different numeric types for
         // the same column. Column 0 is the element id, 1 the branch and 2 the version.
         final long elementId = ((Number) row[0]).longValue();
         final int branchId = ((Number) row[1]).intValue();
         final int versionId = ((Number) row[2]).intValue();
         final IdObjBranchVersion id = new IdObjBranchVersion(elementId, branchId, versionId);
         list.add(id);
      }
      // The found triples are loaded without a kind filter and without detail data; the returned
      // collection is the map's values view.
      final Map<Long, IElement> lostElements = findElementsByIdBranchVersion(list, null, false);
      return lostElements.values();
   }

   @SuppressWarnings("unchecked")
   @Override
   public List<IElement> findChildPOsSorted(final Long parentId, final Collection<ElementKind> includedTypes,
         final boolean includeDeleted) {
      // Non-ordinal kinds are appended directly in the incoming kind-and-name order. Runs of kinds
      // in ELEMENT_ORDERED_BY_ORDINAL are buffered and replaced by their ordinal order. This works
      // only because each kind forms one contiguous run in the sorted input.
      final List<IElement> childPOsSorted = CollectionUtil.newList(0);
      final List<IElement> childPOs = findElementVersionPOChildrenSorted(parentId, includeDeleted);
      final List<IdObjBranchVersion> childElementsWithOwnSorting = CollectionUtil.newList(0);
      ElementKind lastChildKind = null;

      for (final IElement childPO : childPOs) {
         final ElementKind childKind = childPO.getElementKind();
         // if we search only for certain kinds, we skip other kinds here.
         if ((includedTypes != null) && !includedTypes.contains(childKind)) {
            continue;
         }
         // we handle now a new group of elements of the same kind; as the
         // previous elements are not yet added, we do this now.
         if (!childElementsWithOwnSorting.isEmpty() && lastChildKind != childKind) {
            // Example: the input is [A(X), B(X), C(Y)], where X is ordinal-ordered and Y is not.
            // When C arrives, the buffer [A, B] is flushed in ordinal order, and then C is
            // appended.
            childPOsSorted.addAll(getElementSortedByOrdinal(childElementsWithOwnSorting, lastChildKind));
            childElementsWithOwnSorting.clear();
         }
         lastChildKind = childKind;
         if (ElementKindUtil.ELEMENT_ORDERED_BY_ORDINAL.contains(childKind)) {
            // requireNonNull throws if the child has no version triple, so every buffered entry
            // can be passed to getElementSortedByOrdinal.
            childElementsWithOwnSorting.add(Checks.requireNonNull(IdUtilElement.asVersion(childPO)));
         } else {
            childPOsSorted.add(childPO);
         }
      }
      // The last ordinal-ordered run has no following kind change to trigger its flush, so it is
      // flushed here.
      if (!childElementsWithOwnSorting.isEmpty()) {
         childPOsSorted.addAll(getElementSortedByOrdinal(childElementsWithOwnSorting, lastChildKind));
      }
      return childPOsSorted;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Collection<IdObjBranchVersion> findElementChildWithName(final Collection<Long> ids, final String name) {
      // Missing ids or a missing name yield the shared immutable empty set, so callers must not
      // add to the result.
      if ((ids == null) || ids.isEmpty() || (name == null) || name.isEmpty()) {
         return Collections.EMPTY_SET;
      }
      // With exactly one parent, the pickers may be narrowed to that parent's domain picker.
      final Collection<Long> pickerIds = getPickersOfChildren(ids);
      if (pickerIds.isEmpty()) {
         return Collections.EMPTY_SET;
      }
      final Query query = this.em.createNamedQuery("XmElementVersionPO.getChildPOsByName");
      query.setParameter("elementId", ids);
      query.setParameter("name", name);
      query.setParameter("pickerId", pickerIds);
      final List<IdObjBranchVersion> resultList = query.getResultList();
      return resultList;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Long findElementIdByUUID(final String uuid) {
      return findElementIdByUUID(uuid, false);
   }

   @SuppressWarnings("unchecked")
   @Override
   public Long findElementIdByUUID(final String uuid, final boolean useQueryCache) {
      // A blank UUID yields the IdUtil.NULLID_PO sentinel instead of null, the same value returned
      // when nothing matches.
      if ((uuid == null) || uuid.isEmpty()) {
         return IdUtil.NULLID_PO;
      }
      final Query query = this.em.createNamedQuery("XmElementPO.byUUID");
      query.setParameter("id", uuid); //$NON-NLS-1$
      // This Hibernate hint lets repeated lookups of the same UUID be answered from the query
      // cache.
      if (useQueryCache) {
         query.setHint("org.hibernate.cacheable", Boolean.TRUE);
      }
      final List<Long> results = query.getResultList();
      if (results.isEmpty()) {
         return IdUtil.NULLID_PO;
      }
      // Only the first returned id is used; any further matches are ignored.
      final Long result = results.get(0);
      return result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Collection<Long> findElementIdByUUID(final Collection<String> uuids) {
      // The UUIDs are queried in chunks of at most 1000 so that each IN list stays within common
      // database limits. For example, 2500 UUIDs give three queries of 1000, 1000 and 500.
      // Unmatched UUIDs add nothing, so positions in the result do not correspond to the input.
      final List<Long> result = CollectionUtil.newList(CollectionUtil.size(uuids));
      final Query query = this.em.createNamedQuery("XmElementPO.byUUID");
      // The same Query object is reused, and its parameter is rebound for every chunk.
      for (final List<String> part : QueryUtil.partition(uuids, 1000)) {
         query.setParameter("id", part); //$NON-NLS-1$
         final List<Long> results = query.getResultList();
         result.addAll(results);
      }
      return result;
   }

   @Override
   public XmElementVersionPO findElementVersionPOByUUID(final String uuid) {
      final Long id = findElementIdByUUID(uuid);
      // The version is returned only when the id resolves and the element carries a version; an
      // unknown UUID and a version-less element both give null.
      if (!IdUtil.isNull(id)) {
         final IElement element = getElementById(id, null, false);
         if (element.hasVersion()) {
            return element.getVersion();
         }
      }
      return null;
   }

   /**
    * Performs hibernate native sql query
    */
   @SuppressWarnings("unchecked")
   @Override
   public Map<Long, List<IdObjBranchVersion>> findElementChildren(final Collection<Long> ids) {
      final Map<Long, List<IdObjBranchVersion>> result = CollectionUtil.newMap(0);
      // If no picker applies, the empty map is returned without running the query.
      final Collection<Long> pickerIds = getPickersOfChildren(ids);
      if (pickerIds.isEmpty()) {
         return result;
      }
      // The pickers may have been narrowed to one domain picker, so they are enlarged again here
      // before binding.
      final Collection<Long> realPickerIds = CallerContextExtended.enlargePickerIds(pickerIds);
      final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(this.sessionId));
      final String sql = ENativeQueries.XMELEMENTVERSIONPO_GETCHILDREN.get(dbKind);
      final Query query = this.em.createNativeQuery(sql);
      // Parent ids are bound in chunks of at most 1000, while the picker ids stay the same for
      // every chunk.
      for (final List<Long> part : QueryUtil.partition(ids, 1000)) {
         query.setParameter("elementId", part); //$NON-NLS-1$
         query.setParameter("pickerId", realPickerIds); //$NON-NLS-1$
         final List<Object[]> queryResult = query.getResultList();
         for (final Object[] detail : queryResult) {
            final Long parentId = QueryUtil.asLong((Number) detail[0]);
            final long elementId = ((Number) detail[1]).longValue();
            final int branchId = ((Number) detail[2]).intValue();
            final int versionId = ((Number) detail[3]).intValue();
            final IdObjBranchVersion id = new IdObjBranchVersion(elementId, branchId, versionId);
            // Row columns are parent id, element id, branch and version. getList creates a list
            // per parent on first use, so parents without children have no key in the map.
            CollectionUtil.getList(result, parentId, 0).add(id);
         }
      }
      return result;
   }

   @SuppressWarnings("unchecked")
   private Collection<Long> getPickersOfChildren(final Collection<Long> ids) {
	   Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
	   // Narrowing only happens when exactly one parent is asked for and the caller has more than
	   // one picker. With two or more parents, or a single picker, the enlarged caller pickers are
	   // returned unchanged.
	   if (ids != null && ids.size() == 1 && pickerIds.size() > 1) {
		   final Map<Long, XmElementPO> elements = this.findElementById(ids);
		   if (elements.isEmpty()) {
			     // parent not found: all pickers are used.
				   return pickerIds;
		   }
	      // The parent's domain decides the picker. If the parent has no domain, or the caller
	      // context has no picker for that domain, the broader picker set is kept.
	      final XmElementPO elementPO = elements.values().iterator().next();
		  if ((elementPO.getDomainId() != null)) {
			  final VersionPicker versionPicker = CallerContext.getVersionPickerForDomain(elementPO.getDomainId());
			  if (versionPicker != null) {
				  // The result becomes a set holding only the domain picker's id, replacing all
				  // caller pickers.
				  pickerIds = IdUtil.asPOSet0(versionPicker.getId());
			  }
		  }
	   }
	   return pickerIds;
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<XmElementVersionPO> findElementVersionPOChildren(final Long id) {
      // A null parent gives an empty list rather than an exception.
      if (id == null) {
         return CollectionUtil.newList(0);
      }
      // The map holds at most the one parent key, so flattening its values yields all child
      // triples.
      final Map<Long, List<IdObjBranchVersion>> childIds = findElementChildren(Collections.singleton(id));
      Collection<IdObjBranchVersion> combinedIds = CollectionUtil.newList(0);
      for (final List<IdObjBranchVersion> idList : childIds.values()) {
         combinedIds.addAll(idList);
      }
      // Children are loaded for all persistent kinds and without detail. The result is not sorted;
      // its order follows the returned map.
      final Map<Long, IElement> children = findElementsByIdBranchVersion(combinedIds, ElementKindUtil.ELEMENT_ALL_PERSISTENT, false);
      final List<XmElementVersionPO> pos = CollectionUtil.newList(0);
      for (final IElement element :  children.values()) {
         pos.add(element.getVersion());
      }
      return pos;
   }

   /**
    * Fetches from database the for caller relevant children of parent, sorted by kind and name.
    * @param parentId parent id
    * @param includeDeleted true, if also result shall include deleted elements.
    * @return list of relevant children of parent.
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<IElement> findElementVersionPOChildrenSorted(final Long parentId, final boolean includeDeleted) {
      if (parentId == null) {
         return CollectionUtil.newList(0);
      }
      // The same single-parent picker narrowing as in findElementChildren is applied here.
      final Collection<Long> pickerIds = getPickersOfChildren(Collections.singleton(parentId));
      if (pickerIds.isEmpty()) {
         return CollectionUtil.newList(0);
      }
      final Query query;
      // The only difference between the two named queries is whether deleted children are kept.
      if (includeDeleted) {
         query = this.em.createNamedQuery("XmElementVersionPO.getChildPOsSortedWithDeleted"); //$NON-NLS-1$
      } else {
         query = this.em.createNamedQuery("XmElementVersionPO.getChildPOsSorted"); //$NON-NLS-1$
      }
      query.setParameter("elementId", parentId); //$NON-NLS-1$
      query.setParameter("pickerId", pickerIds); //$NON-NLS-1$
      List<IdObjBranchVersion> list = query.getResultList();
      final Map<Long, IElement> children = findElementsByIdBranchVersion(list, null, false);
      final List<IElement> elements = CollectionUtil.newList(children.values());
      // Sorting by kind and then name here is what lets findChildPOsSorted treat each kind as one
      // contiguous run.
      Collections.sort(elements, CompareElementByKindAndName.INSTANCE);
      return elements;
   }

   @Override
   public List<IdObjBranchVersion> findElementsByName(final String name, final Collection<ElementKind> elementKinds) {
      // A blank name short-circuits to an empty list, as does an empty picker set below.
      if ((name == null) || name.isEmpty()) {
         return CollectionUtil.newList(0);
      }
      final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
      if (pickerIds.isEmpty()) {
         return CollectionUtil.newList(0);
      }
      // A null kind collection means every persistent kind.
      final List<Short> elementKindList =
            StructureUtil.elementKindToPO(elementKinds == null ? ElementKindUtil.ELEMENT_ALL_PERSISTENT : elementKinds);
      @SuppressWarnings("unchecked")
      final Query query = this.em.createNamedQuery("XmElementVersionPO.byNameAndElementKind"); //$NON-NLS-1$
      query.setParameter("name", name); //$NON-NLS-1$
      query.setParameter("elementKind", elementKindList); //$NON-NLS-1$
      query.setParameter("pickerId", pickerIds); //$NON-NLS-1$
      return query.getResultList();
   }

   @Override
   public Map<Long, XmElementVersionPO> findElementVersionRelatedFrom(final Collection<Long> fromIds, final Collection<RelationKind> relationKinds,
         final Collection<ElementKind> elementKinds) {
      // Relations leaving fromIds are fetched with the target side given as IdUtil.NULLID_PO, and
      // their target ids are collected.
      final List<XmElementRelationPO> relations = findRelation(fromIds, IdUtil.NULLID_PO, relationKinds);
      final Set<Long> toPOIds = IdUtilPO.toAsPOSet1(relations);
      // Targets are loaded without a kind filter. The kind filter and the version check are
      // applied in memory afterwards, so elements without a version are dropped. The result is
      // keyed by element id.
      final Map<Long, IElement> allElementVersionPOs = getElementById(toPOIds, null, false);
      final Collection<ElementKind> filter = elementKinds != null ? elementKinds : ElementKindUtil.ELEMENT_ALL_PERSISTENT;
      final Map<Long, XmElementVersionPO> filteredElementVersionPOs = CollectionUtil.newMap(0);
      for (final IElement po : allElementVersionPOs.values()) {
         if (filter.contains(po.getElementKind()) && po.hasVersion()) {
            filteredElementVersionPOs.put(IdUtilElement.asPO(po), po.getVersion());
         }
      }
      return filteredElementVersionPOs;
   }

   @Override
   public Map<Long, XmElementVersionPO> findElementVersionRelatedFrom(final Collection<Long> fromIds, final RelationKind relationKind,
         final ElementKind elementKind) {
      // A null relation kind or element kind is passed on as null; the collection overload turns a
      // null element kind into all persistent kinds.
      final Set<RelationKind> relationKinds = relationKind != null ? relationKind.getSingleton() : null;
      final Set<ElementKind> elementKinds = elementKind != null ? elementKind.getSingleton() : null;
      return findElementVersionRelatedFrom(fromIds, relationKinds, elementKinds);
   }

   @Override
   public Map<Long, XmElementVersionPO> findElementVersionRelatedTo(final Collection<Long> toIds,
         final Collection<RelationKind> relationKinds, final Collection<ElementKind> elementKinds) {
      // Relations pointing to toIds are fetched with the source side given as IdUtil.NULLID_PO.
      // The source elements are then loaded and filtered exactly as in the related-from lookup.
      final List<XmElementRelationPO> relations = findRelation(IdUtil.NULLID_PO, toIds, relationKinds);
      final Map<Long, IElement> allElementVersionPOs = getElementById(IdUtilPO.fromIdAsPOSet1(relations), null, false);
      final Collection<ElementKind> filter = elementKinds != null ? elementKinds : ElementKindUtil.ELEMENT_ALL_PERSISTENT;
      final Map<Long, XmElementVersionPO> filteredElementVersionPOs = CollectionUtil.newMap(0);
      for (final IElement po : allElementVersionPOs.values()) {
         if (filter.contains(po.getElementKind()) && po.hasVersion()) {
            filteredElementVersionPOs.put(IdUtilElement.asPO(po), po.getVersion());
         }
      }
      return filteredElementVersionPOs;
   }

   @Override
   public Map<Long, XmElementVersionPO> findElementVersionRelatedTo(final Collection<Long> toIds, final RelationKind relationKind,
         final ElementKind elementKind) {
      final Set<RelationKind> relationKinds = relationKind != null ? relationKind.getSingleton() : null;
      // Unlike the related-from overload, all persistent kinds are substituted here directly,
      // which gives the same filter as passing null.
      final Set<ElementKind> elementKinds =
            elementKind != null ? elementKind.getSingleton() : ElementKindUtil.ELEMENT_ALL_PERSISTENT;
      return findElementVersionRelatedTo(toIds, relationKinds, elementKinds);
   }

   /**
    * Find elements, if ids are found, find them as elements without version.
    * @param loadDetail if true, also Detail blob of XmElementVersionPO is loaded, otherwise only the rest of XmElementVersionPO
    */
   @Override
   public Map<Long, IElement> findElementById(final Collection<Long> ids, final Collection<ElementKind> elementKinds, final boolean loadDetail) {
      // Deleted elements are excluded by default.
      return findElementById(ids, elementKinds, loadDetail, false);
   }

   /**
    * Find elements, if ids are found, find them as elements without version.
    * @param loadDetail if true, also Detail blob of XmElementVersionPO is loaded, otherwise only the rest of XmElementVersionPO
    */
   @Override
   public Map<Long, IElement> findElementById(final Collection<Long> ids, final Collection<ElementKind> elementKinds, final boolean loadDetail,
         final boolean includeDeleted) {
      // An empty id collection returns an empty map without any query.
      if (CollectionUtil.size(ids) == 0) {
         return CollectionUtil.newMap(0);
      }
      // Plain ids are first translated to picked branch/version triples, and those are loaded as
      // versions.
      final List<IdObjBranchVersion> versionIds = translateIds(ids, includeDeleted);
      final Map<Long, IElement> result = findElementsByIdBranchVersion(versionIds, elementKinds, loadDetail);
      // result also may have no PO; but for deleted marked PO we have no ObjBranchVersion, so we just search all
      // remaining.
      final Set<Long> missingIds = CollectionUtil.subtraction(ids, new Collection[] { result.keySet() });
      final Map<Long, XmElementPO> elements = findElementById(missingIds);
      addElementsToMap(result, elements, elementKinds);
      return result;
   }

   /**
    * Find single Element, if it is found, find it as element without version.
    * @param loadDetail if true, also Detail blob of XmElementVersionPO is loaded, otherwise only the rest of XmElementVersionPO
    */
   @Override
   public IElement findElementById(final Long id, final Collection<ElementKind> elementKinds, final boolean loadDetail) {
      // The id is wrapped into a list; the method returns null when the id was found neither with
      // nor without a version.
      Map<Long, IElement> elements = findElementById(IdUtil.asPOList0(id), elementKinds, loadDetail);
      final IElement result = elements.get(id);
      return result;
   }

   @Override
   public Map<Long, IElement> findElementsByIdBranchVersion(final Collection<IdObjBranchVersion> ids,
         final Collection<ElementKind> elementKinds,
         final boolean loadDetail) {
      final Map<Long, IElement> result = CollectionUtil.newMap(0);
      if ((ids == null) || (CollectionUtil.size(ids) == 0)) {
         return result;
      }
      // Copying the ids into a set removes duplicate triples before loading.
      final Set<IdObjBranchVersion> missingIds = CollectionUtil.newSet(ids);
      final LoadElementVersion loader = LoadElementVersion.get();
      // The detail path lets the loader filter by kind and loads the detail blob. The light path
      // loads all given versions and leaves the kind filtering to addVersionsToMap.
      if (loadDetail) {
         final Map<IdObjBranchVersion, IElementVersionPO> details = loader.loadVersioned(this.em, missingIds, elementKinds);
         addVersionsToMap(result, details, elementKinds, false);
      } else {
         final Map<IdObjBranchVersion, XmElementVersionPO> versions =
               loader.loadElementsVersioned(this.em, missingIds);
         addVersionsToMap(result, versions, elementKinds, false);
      }
      return result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Map<Long, String> findParentUuidsByKind(final ElementKind elementKind) {
      final Query query = createNativeQuery(ENativeQueries.GET_TYPED_PARENT_UUID);
      // elementKind must not be null, because getSingleton is called on it directly.
      query.setParameter("elementKind", elementKinds(elementKind.getSingleton())); //$NON-NLS-1$
      query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged()); //$NON-NLS-1$
      final List<Object[]> resultList = query.getResultList();
      final Map<Long, String> result = new LinkedHashMap<Long, String>();
      for (final Object[] array : resultList) {
         final long elementId = ((Number) array[0]).longValue();
         final String parentUuid = (String) array[1];
         // Column 0 is the element id and column 1 the parent UUID. The LinkedHashMap keeps the
         // query's row order, and a repeated element id overwrites the earlier entry.
         result.put(elementId, parentUuid);
      }
      return result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Map<Long, String> findElementNamesByKind(final ElementKind elementKind) {
      final Query query = createNativeQuery(ENativeQueries.GET_PICKED_TYPED_NAMES);
      // This uses the same single-kind binding as findParentUuidsByKind, but reads element id and
      // name.
      query.setParameter("elementKind", elementKinds(elementKind.getSingleton())); //$NON-NLS-1$
      query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged()); //$NON-NLS-1$
      List<Object[]> resultList = query.getResultList();
      final Map<Long, String> result = new LinkedHashMap<Long, String>();
      for (final Object[] resulObj : resultList) {
         final long elementId = ((Number) resulObj[0]).longValue();
         final String elementName = (String) resulObj[1];
         result.put(elementId, elementName);
      }
      return result;
   }

   /**
    * @return a {@link Query} without results.
    */
   private Query createNativeQuery(final IDbSql nativeQuery) {
      // Unlike findLostElements and findElementChildren, the database kind here comes from the
      // caller context's current model name rather than from this session id.
      final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(CallerContext.getCurrentModelName());
      final String sqlString = nativeQuery.get(dbKind);
      return this.em.createNativeQuery(sqlString);
   }

   @SuppressWarnings("unchecked")
   private List<Object[]> findPickedVersionsByKind(final Collection<ElementKind> elementKinds) {
      // Rows carry the picker id, UUID, element id, branch and version, in that column order, as
      // read by the two consumers below.
      final Query query = createNativeQuery(ENativeQueries.GET_PICKED_TYPED_VERSIONS);
      query.setParameter("elementKind", elementKinds(elementKinds)); //$NON-NLS-1$
      query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged()); //$NON-NLS-1$
      return query.getResultList();
   }

   /**
    * @return element kinds as PO values, enlarged by {@link QueryUtil#enlarge}.
    */
   @SuppressWarnings({"unchecked", "rawtypes"})
   private static Collection<Short> elementKinds(final Collection<ElementKind> elementKinds) {
      // Kinds are converted to their short codes and passed through QueryUtil.enlarge with the
      // given sizes. The raw cast restores Collection<Short>, and requireNonNull throws if enlarge
      // returns null.
      final List<Short> kindList = StructureUtil.elementKindToPO(elementKinds);
      return (Collection) Checks.requireNonNull(QueryUtil.enlarge(kindList,  //
            1, 5, 15, 45, 135));
   }

   @SuppressWarnings("unchecked")
   @Override
   public Map<String, IdObjBranchVersion> findElementVersionIdsByKind(final Collection<ElementKind> elementKinds) {
      final List<Object[]> resultList = findPickedVersionsByKind(elementKinds);
      final Map<String, IdObjBranchVersion> result = new LinkedHashMap<String, IdObjBranchVersion>();
      for (final Object[] array : resultList) {
         // Results are keyed by UUID, so if one UUID is returned for several pickers, the last row
         // wins.
         final String uuid = (String) array[1];
         final long elementId = ((Number) array[2]).longValue();
         final int branchId = ((Number) array[3]).intValue();
         final int versionId = ((Number) array[4]).intValue();
         result.put(uuid, new IdObjBranchVersion(elementId, branchId, versionId));
      }
      return result;
   }

   @SuppressWarnings("unchecked")
   @Override
   public Map<String, Long> findElementPickerIdsByKind(final Collection<ElementKind> elementKinds) {
      final List<Object[]> resultList = findPickedVersionsByKind(elementKinds);
      final Map<String, Long> result = new LinkedHashMap<String, Long>();
      for (final Object[] array : resultList) {
         // This is read from the same rows as findElementVersionIdsByKind, but keeps only the
         // picker id per UUID, with the last row winning for duplicates.
         final long pickerId = ((Number) array[0]).longValue();
         final String uuid = (String) array[1];
         result.put(uuid, pickerId);
      }
      return result;
   }
}
