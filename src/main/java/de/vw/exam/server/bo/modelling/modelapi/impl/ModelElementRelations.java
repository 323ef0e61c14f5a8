/*
 * Finds relations between model elements through JPA named and native queries, always limited to
 * the picker ids that CallerContextExtended supplies. The central findRelation turns the presence
 * of from-ids, to-ids and relation kinds into a bitmask that selects one of seven named queries.
 * findRelatedImpl then splits any id list longer than 1000 into chunks and runs one query per
 * chunk. The other findRelation overloads wrap single ids or a single kind into collections and
 * delegate to that method. Transitive lookups run a database-specific native recursive query over
 * partitions of ids. Domain relations are loaded per source domain, then cut down to one picker
 * per target element.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.dao.structure.XmElementRelationPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmModelDomainRelationPODao;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;

/**
 * Adds relation lookups on top of ModelElementDetails; every query here runs on the inherited em.
 */
abstract class ModelElementRelations extends ModelElementDetails {

  /**
   * Indexed by the bitmask built in findRelation: 1 for from-ids, 2 for to-ids, 4 for relation
   * kinds. Slot 0 stays null, so a call with no filter at all finds no query name and is rejected.
   */
  private static final String[] FIND_RELATED_QUERIES = {
      null, // all collections empty
      "XmElementRelationPO.from", // only fromIds non-empty
      "XmElementRelationPO.to", // only toIds non-empty
      "XmElementRelationPO.fromTo", // fromIds and toIds non-empty
      "XmElementRelationPO.rel", // only relTypes non-empty
      "XmElementRelationPO.fromRel", // fromIds and relTypes non-empty
      "XmElementRelationPO.toRel", // toIds and relTypes non-empty
      "XmElementRelationPO.fromToRel" // fromIds, toIds and relTypes non-empty
  };

  protected ModelElementRelations(final String sessionId) {
    super(sessionId);
  }

  @Override
  public Map<IdRelation, XmElementRelationPO> findRelation(final Collection<IdRelation> relationIds) {
    // Looks up relations by full relation id through the DAO, with no picker filtering.
    final Map<IdRelation, XmElementRelationPO> result = XmElementRelationPODao.INSTANCE.find(em, relationIds);
    return result;
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Collection<Long> fromIds, final Collection<Long> toIds,
      final Collection<RelationKind> relationKinds) {

    // Without any picker id no relation can match, so an empty list is returned before any query
    // is built.
    final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
    if (pickerIds.isEmpty()) {
      return new ArrayList<>(0);
    }

    // Null arguments become empty sets, so null and empty mean the same thing: no filter on that
    // side.
    final Collection<Long> realFromIds = fromIds == null ? Collections.<Long> emptySet() : fromIds;
    final Collection<Long> realToIds = toIds == null ? Collections.<Long> emptySet() : toIds;
    final Collection<RelationKind> realRelKinds = relationKinds == null ? Collections.<RelationKind> emptySet()
        : relationKinds;

    // Worked example: non-empty fromIds and relationKinds with empty toIds give 1 + 0 + 4 = 5,
    // which selects "XmElementRelationPO.fromRel".
    int index = 0;
    index += !realFromIds.isEmpty() ? 1 : 0;
    index += !realToIds.isEmpty() ? 2 : 0;
    index += !realRelKinds.isEmpty() ? 4 : 0;

    final String queryName = FIND_RELATED_QUERIES[index];

    if (queryName == null) {
      // no arguments specified
      throw new ServerInternalErrorException("No query defined for these arguments", null, null);
    } else {
      // Kinds go to the database as short codes, so they are converted once here, before any
      // chunking.
      final List<Short> relationKindValues = convertRelationKindsForDatabase(realRelKinds);
      return findRelatedImpl(realFromIds, realToIds, relationKindValues, pickerIds, queryName);
    }
  }

  /**
   * Maps each RelationKind to its numeric value narrowed to short, keeping the input's iteration
   * order; an empty input gives an empty list.
   */
  private static List<Short> convertRelationKindsForDatabase(final Collection<RelationKind> realRelKinds) {
    final List<Short> relationKindValues = new ArrayList<>();
    for (final RelationKind relationKind : realRelKinds) {
      relationKindValues.add(Short.valueOf((short) relationKind.getValue()));
    }
    return relationKindValues;
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Collection<Long> fromIds, final Collection<Long> toIds,
      final RelationKind relationKind) {
    // A null kind is passed on as a null collection, which the main method treats as "no kind
    // filter".
    final Collection<RelationKind> relationKinds = relationKind != null ? relationKind.getSingleton() : null;
    return findRelation(fromIds, toIds, relationKinds);
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Collection<Long> fromIds, final Long toId,
      final Collection<RelationKind> relationKinds) {
    // The single to-id is wrapped by IdUtil.asPOSet1 so that this overload, like the others,
    // funnels into the collection-based findRelation.
    return findRelation(fromIds, IdUtil.asPOSet1(toId), relationKinds);
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Collection<Long> fromIds, final Long toId,
      final RelationKind relationKind) {
    final Collection<Long> toIds = IdUtil.asPOSet1(toId);
    final Collection<RelationKind> relationKinds = relationKind != null ? relationKind.getSingleton() : null;
    return findRelation(fromIds, toIds, relationKinds);
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Long fromId, final Collection<Long> toIds,
      final Collection<RelationKind> relationKinds) {
    final Collection<Long> fromIds = IdUtil.asPOSet1(fromId);
    return findRelation(fromIds, toIds, relationKinds);
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Long fromId, final Collection<Long> toIds,
      final RelationKind relationKind) {
    final Collection<Long> fromIds = IdUtil.asPOSet1(fromId);
    final Collection<RelationKind> relationKinds = relationKind != null ? relationKind.getSingleton() : null;
    return findRelation(fromIds, toIds, relationKinds);
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Long fromId, final Long toId,
      final Collection<RelationKind> relationKinds) {
    final Collection<Long> fromIds = IdUtil.asPOSet1(fromId);
    final Collection<Long> toIds = IdUtil.asPOSet1(toId);
    return findRelation(fromIds, toIds, relationKinds);
  }

  @Override
  public List<XmElementRelationPO> findRelation(final Long fromId, final Long toId, final RelationKind relationKind) {
    final Collection<Long> fromIds = IdUtil.asPOSet1(fromId);
    final Collection<Long> toIds = IdUtil.asPOSet1(toId);
    final Collection<RelationKind> relationKinds = relationKind != null ? relationKind.getSingleton() : null;
    return findRelation(fromIds, toIds, relationKinds);
  }

  @Override
  public Set<IdRelation> findRelationsToTransitive(final Collection<Long> ids,
      final Collection<RelationKind> relationKinds) {
    // Both transitive lookups share one implementation and differ only in which native recursive
    // query they run.
    return findRelationsTransitive(ids, relationKinds, ENativeQueries.XMRELATION_REFERS_RECURSIVE);
  }

  @Override
  public Set<IdRelation> findRelationsFromTransitive(final Collection<Long> ids,
      final Collection<RelationKind> relationKinds) {
    return findRelationsTransitive(ids, relationKinds, ENativeQueries.XMRELATION_REFERRED_RECURSIVE);
  }

  /**
   * Returns the relation ids found for every partition of ids. Because the result is a set, a
   * relation found from two partitions appears once. Each row is read by position: from element,
   * from branch, from version, to element, then relation kind.
   */
  private Set<IdRelation> findRelationsTransitive(final Collection<Long> ids,
      final Collection<RelationKind> relationKinds, final ENativeQueries nativeQuery) {

    final Set<IdRelation> result = new HashSet<>(100);

    final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();

    // An empty id, kind or picker collection ends the lookup with the empty set, so no query is
    // created.
    if (ids.isEmpty() || relationKinds.isEmpty() || pickerIds.isEmpty()) {
      return result;
    }

    final List<Short> relationKindValues = convertRelationKindsForDatabase(relationKinds);

    // The SQL text depends on the database kind of the current model, so the query is built per
    // call from ENativeQueries.
    final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(CallerContext.getCurrentModelName());
    final Query query = em.createNativeQuery(nativeQuery.get(dbKind));

    // pickerId and relationKind are the same for every partition, so they are set once
    query.setParameter("pickerId", pickerIds);
    query.setParameter("relationKind", Checks.requireNonNull(
        QueryUtil.enlarge(relationKindValues, new int[] { 1, 5, 25, 125, 1000 })));

    // each partition holds at most 1000 ids
    final List<List<Long>> partitions = QueryUtil.partition(ids, 1000);

    for (final List<Long> idsPartition : partitions) {

      // Only elementId changes between partitions; the same Query object is run again with the new
      // value.
      query.setParameter("elementId", Checks.requireNonNull(
          QueryUtil.enlarge(idsPartition, new int[] { 1, 4, 16, 64, 250, 1000 })));
      final List<Object[]> resultList = query.getResultList();

      for (final Object[] resultRow : resultList) {
        final IdRelation idRelation = new IdRelation();
        idRelation.setFromElementId(((Number) resultRow[0]).longValue());
        idRelation.setFromBranchId(((Number) resultRow[1]).intValue());
        idRelation.setFromVersionId(((Number) resultRow[2]).intValue());
        idRelation.setToElementId(((Number) resultRow[3]).longValue());
        // A kind code that RelationKind.get does not recognise stops the whole lookup with an
        // exception rather than skipping the row.
        final RelationKind relationType = RelationKind.get(((Number) resultRow[4]).intValue());
        if (relationType == null) {
          throw new RuntimeException("invalid RelationKind value " + resultRow[4]);
        }
        idRelation.setRelationType(relationType);
        result.add(idRelation);
      }
    }

    return result;
  }

  @Override
  public Map<Long, List<XmModelDomainRelationPO>> findOutgoingDomainRelations(
      final Collection<IElementVersionPO> sourceDomains, final Map<Long, Long> pickerMap) {
    // An empty input returns an immutable empty map without looking up the default picker.
    if (sourceDomains.isEmpty()) {
      return Collections.emptyMap();
    }

    // Resolved once per call, before the loop, and passed to filterDomainRelations for every
    // source domain.
    final Long defaultPickerId = findElementIdByUUID("defa1174-d1c4-3700-0000-000000000000", true);

    // One named query serves every source domain; its three parameters are overwritten on each
    // pass.
    final Query query = em.createNamedQuery("XmModelDomainRelationPO.byFromId");

    final HashMap<Long, List<XmModelDomainRelationPO>> result = new HashMap<>(sourceDomains.size());

    for (final IElementVersionPO sourceDomain : sourceDomains) {
      final Long sourceDomainId = sourceDomain.getId().getElementId();
      Long sourceDomainPickerId = null;

      // A supplied pickerMap takes precedence over the caller context. A source missing from the
      // map gets a null picker and is skipped below, so it has no entry in the result.
      if (pickerMap != null) {
        // use picker from map
        sourceDomainPickerId = pickerMap.get(sourceDomainId);
      } else {
        // no map provided: use picker from callercontext, instead
        final VersionPicker sourceDomainPicker = CallerContext.getVersionPickerForDomain(sourceDomainId);
        if (sourceDomainPicker == null) {
          // source domain not picked
          continue;
        }
        sourceDomainPickerId = sourceDomainPicker.getId();
      }

      // Guards the map branch, where get may return null; the unboxing in the call to
      // filterDomainRelations relies on this check.
      if (sourceDomainPickerId == null) {
        // source domain not picked
        continue;
      }

      query.setParameter("elementId", sourceDomainId);
      query.setParameter("branchId", Integer.valueOf(sourceDomain.getId().getBranchId()));
      query.setParameter("versionId", Integer.valueOf(sourceDomain.getId().getVersionId()));

      @SuppressWarnings("unchecked")
      final List<XmModelDomainRelationPO> domainRels = query.getResultList();

      // Filters the fetched list in place, so the list stored in the result holds only the
      // relations that remain.
      filterDomainRelations(domainRels, sourceDomainPickerId, IdUtil.asVAL(defaultPickerId));

      result.put(sourceDomainId, domainRels);
    }

    return result;
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Map<IdRelation, XmModelDomainRelationPO> findDomainRelation(final Collection<IdRelation> relationIds) {

    // Every relation id is rebuilt as a version relation id with the default picker. The lookup
    // therefore only finds domain relations stored under that picker, whatever picker the caller
    // has chosen.
    final ArrayList<IdVersionRelation> domRelIds = new ArrayList<>(relationIds.size());
    for (final IdRelation relId : relationIds) {
      final IdVersionRelation domRelId = new IdVersionRelation();
      domRelId.setFromElementId(relId.getFromElementId());
      domRelId.setFromBranchId(relId.getFromBranchId());
      domRelId.setFromVersionId(relId.getFromVersionId());
      domRelId.setToElementId(relId.getToElementId());
      domRelId.setPickerId(IdUtil.asVAL(SpecialModelElements.getDefaultPickerId(this)));
      domRelIds.add(domRelId);
    }

    // The raw Collection cast is what lets the IdVersionRelation list be passed to the DAO's find;
    // the suppressed warnings cover it.
    final Map<IdVersionRelation, XmModelDomainRelationPO> relations = XmModelDomainRelationPODao.INSTANCE.find(
        (EntityManager) em, (Collection) domRelIds);
    final HashMap<IdRelation, XmModelDomainRelationPO> result = new HashMap<>(relations.size());
    for (final Map.Entry<IdVersionRelation, XmModelDomainRelationPO> e : relations.entrySet()) {
      final IdVersionRelation eId = e.getKey();
      // Keys are rebuilt without the picker and with the kind fixed to DOMAIN_TO_DOMAIN. Relation
      // ids that differ only in relation type therefore map to the same key.
      final IdRelation ir = new IdRelation(eId.getFromElementId(), eId.getFromBranchId(), eId.getFromVersionId(),
          eId.getToElementId(), RelationKind.DOMAIN_TO_DOMAIN);
      result.put(ir, e.getValue());
    }
    return result;
  }

  /**
   * Runs findRelatedImpl once per block of up to 1000 from-ids. The buffer can be reused because
   * addAll copies each block's results before collect1000 clears it. Worked example: 2500 from-ids
   * give three calls, with 1000, 1000 and 500 ids.
   */
  private List<XmElementRelationPO> findRelated1000From(final Collection<Long> fromIds, final Collection<Long> toIds,
      final List<Short> relationKinds, final Collection<Long> pickerIds, final String queryName) {
    final List<XmElementRelationPO> result = new ArrayList<>();
    final List<Long> from = new ArrayList<>(1000);
    final Iterator<Long> fromIterator = fromIds.iterator();
    while (fromIterator.hasNext()) {
      collect1000(from, fromIterator);
      result.addAll(findRelatedImpl(from, toIds, relationKinds, pickerIds, queryName));
    }
    return result;
  }

  /**
   * Same as findRelated1000From, but over the to-ids, with the from-ids passed through unchanged
   * on every call.
   */
  private List<XmElementRelationPO> findRelated1000To(final Collection<Long> fromIds, final Collection<Long> toIds,
      final List<Short> relationKinds, final Collection<Long> pickerIds, final String queryName) {
    final List<XmElementRelationPO> result = new ArrayList<>();
    final List<Long> to = new ArrayList<>(1000);
    final Iterator<Long> toIterator = toIds.iterator();
    while (toIterator.hasNext()) {
      collect1000(to, toIterator);
      result.addAll(findRelatedImpl(fromIds, to, relationKinds, pickerIds, queryName));
    }
    return result;
  }

  /**
   * Clears the list, then fills it from the iterator with at most 1000 ids, leaving the iterator
   * positioned at the next unread id.
   */
  private static void collect1000(final List<Long> list, final Iterator<Long> it) {
    list.clear();
    while (it.hasNext() && list.size() < 1000) {
      list.add(it.next());
    }
  }

  /**
   * Keeps, per target element, only the relations of one picker: the specified
   * picker or the default picker, otherwise the picker of the first relation found.
   *
   * @param relations
   *          domain relations
   * @param pickerId
   *          current picker
   * @param defaultPickerId
   *          identifier of the default picker
   */
  private static void filterDomainRelations(final List<XmModelDomainRelationPO> relations, final long pickerId,
      final long defaultPickerId) {
    // Boxed so it can be compared with equals against the boxed picker ids stored in filterMap.
    final Long pickerPOId = Long.valueOf(pickerId);

    final HashMap<Long, Long> filterMap = new HashMap<>();
    for (final XmModelDomainRelationPO r : relations) {
      final Long filterKey = Long.valueOf(r.getId().getToElementId());
      final Long relPickerId = Long.valueOf(r.getId().getPickerId());
      final Long value = filterMap.get(filterKey);
      // The first relation seen for a target sets its picker, and a relation of the selected
      // picker replaces it. A later relation of the default picker replaces any picker but the
      // selected one.
      // For example, pickers 3 then default for target 7 leave only the default picker's
      // relations.
      if ((value == null) || relPickerId.equals(pickerPOId)) {
        // first entry or selected picker
        filterMap.put(filterKey, relPickerId);
      } else {
        // existing entry for other picker
        if (relPickerId.longValue() == defaultPickerId && !value.equals(pickerPOId)) {
          // this is the default picker and the selected picker is not set: replace
          filterMap.put(filterKey, relPickerId);
        }
      }
    }

    // remove relations of pickers not chosen above
    for (final Iterator<XmModelDomainRelationPO> it = relations.iterator(); it.hasNext();) {
      final XmModelDomainRelationPO r = it.next();
      final Long filterKey = Long.valueOf(r.getId().getToElementId());
      final Long relPickerId = Long.valueOf(r.getId().getPickerId());
      // The first loop saw every relation, so each target has an entry here; a relation survives
      // only if its picker is the one chosen for its target.
      if (!relPickerId.equals(filterMap.get(filterKey))) {
        it.remove();
      }
    }
  }

  /**
   * Does the specified search. Works recursively for large arrays (&gt;1000) of
   * elements.
   *
   * @param fromIds
   *          ids from where the relations are searched
   * @param toIds
   *          ids where the relations end
   * @param relationKinds
   *          kind of relations
   * @param pickerIds
   *          picker identifiers
   * @param queryName
   *          name of named query to use in {@link #em}
   * @return relations
   */
  private List<XmElementRelationPO> findRelatedImpl(final Collection<Long> fromIds, final Collection<Long> toIds,
      final List<Short> relationKinds, final Collection<Long> pickerIds, final String queryName) {

    // The from-side is split first, and each chunk comes back through this method, so the to-side
    // is then split as well. Worked example: 2500 from-ids and 1200 to-ids give 3 × 2 = 6 queries.
    if (fromIds.size() > 1000) {
      return findRelated1000From(fromIds, toIds, relationKinds, pickerIds, queryName);
    } else if (toIds.size() > 1000) {
      return findRelated1000To(fromIds, toIds, relationKinds, pickerIds, queryName);
    } else {
      // no recursive split needed
      return this.findRelatedQuery(fromIds, toIds, relationKinds, pickerIds, queryName);
    }
  }

  @SuppressWarnings("unchecked")
  private List<XmElementRelationPO> findRelatedQuery(final Collection<Long> fromIds, final Collection<Long> toIds,
      final List<Short> relationKinds, final Collection<Long> pickerIds, final String queryName) {

    // A new query is created on every call, so no parameter values carry over from one chunk to
    // the next.
    final Query query = em.createNamedQuery(queryName);
    // The query chosen by the bitmask only has parameters for the non-empty collections, so each
    // parameter is set only when its collection is non-empty. This keeps setParameter in step with
    // the query.
    if (!fromIds.isEmpty()) {
      query.setParameter("fromId", fromIds);
    }
    if (!toIds.isEmpty()) {
      query.setParameter("toId", toIds);
    }
    if (!relationKinds.isEmpty()) {
      query.setParameter("relationKind", relationKinds);
    }
    // The picker ids are always bound, because findRelation has already rejected an empty picker
    // collection.
    query.setParameter("pickerId", pickerIds);
    return query.getResultList();
  }

}
