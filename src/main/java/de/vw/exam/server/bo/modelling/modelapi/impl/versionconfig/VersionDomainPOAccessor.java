package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.modelling.modelapi.api.mc.UnallowedReferredElmt;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides additional persistence access for domain related actions.
 *
 */
public class VersionDomainPOAccessor extends AbstractPOAccessor {

    /**
     * Session Id with which the class is to be invoked.
     *
     * @param sessionId must not be null
     */
    public VersionDomainPOAccessor(String sessionId) {
        super(sessionId);
    }

    /**
     * For given source domains, searches in the database all domains referred by these domains and returns their ids
     * without the source domain ids.
     */
    public Set<Long> findReferencedModelDomainIds(Map<Long, Long> sourceDomains) {
        // Keys of sourceDomains are domain ids and values are their picker ids, as passed to
        // findDomain2DomainRelations.
        Set<Long> referencedDomains = CollectionUtil.newSet(0);
        for (Map.Entry<Long, Long> d : sourceDomains.entrySet()) {
            List<XmElementRelationPO> rdList = findDomain2DomainRelations(em, d.getKey(), d.getValue());
            for (XmElementRelationPO r : rdList) {
                referencedDomains.add(IdUtilPO.toAsPO(r));
            }
        }
        // Source domains are removed, so a source domain referred to by another source domain is
        // not returned. An empty map yields an empty set.
        referencedDomains.removeAll(sourceDomains.keySet());
        return referencedDomains;
    }

    /**
     * Finds relations from elements in source domain to elements not in given domains.
     *
     * @param srcDomainId indicates the domain for which the unallowed relations are to be found
     * @param allowedDomainIds indicates the allowed domains
     * @param maxResultSize maximal result size
     */
    public List<UnallowedReferredElmt> findUnallowedRelations(
            Long srcDomainId, Collection<Long> allowedDomainIds, int maxResultSize) {

        // The source domain must have a version picker in the caller context, otherwise this
        // throws. Allowed domains without a picker are skipped below.
        VersionPicker srcVersionPicker = Checks.requireNonNull(CallerContext.getVersionPickerForDomain(srcDomainId));
        Long srcPickerId = IdUtil.asPO(srcVersionPicker.getId());

        Set<Long> allowedPickerIds = CollectionUtil.newSet(allowedDomainIds.size());
        for (Long allowedDomainId : allowedDomainIds) {
            VersionPicker versionPicker = CallerContext.getVersionPickerForDomain(allowedDomainId);
            if (versionPicker != null) {
                allowedPickerIds.add(IdUtil.asPO(versionPicker.getId()));
            }
        }

        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = ENativeQueries.XMELEMENTVERSIONPO_REFERS_ELMT_IN_UNALLOWED_DOMAIN.get(dbKind);
        Query query = em.createNativeQuery(sql);
        // maxResultSize is also the page size and the cap on distinct source elements in
        // getUnallowedRelations.
        query.setMaxResults(maxResultSize);

        query.setParameter("srcPickerId", srcPickerId);
        query.setParameter("availablePickerIds", CallerContextExtended.getPickerIdsEnlarged());
        // The allowed picker ids are enlarged in the same way as the available ones.
        query.setParameter("allowedPickerIds", CallerContextExtended.enlargePickerIds(allowedPickerIds));

        return getUnallowedRelations(maxResultSize, query);
    }

    /**
     * For given element id, find all references to elements no in given model domain ids.
     *
     * @return a map from the element id to the picker id of the referred element. Null values are returned, if the
     *         referred element is in no loaded domain.
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Long> findUnallowedRelations(IdObjBranchVersion id, Collection<Long> domainIds) {
        Map<Long, Long> result = CollectionUtil.newMap(0);

        Set<Long> allowedPickerIds = CollectionUtil.newSet(domainIds.size());
        for (Long allowedDomainId : domainIds) {
            VersionPicker versionPicker = CallerContext.getVersionPickerForDomain(allowedDomainId);
            if (versionPicker != null) {
                allowedPickerIds.add(IdUtil.asPO(versionPicker.getId()));
            }
        }

        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = ENativeQueries.XMRELATIONPO_REFERS_ELMT_IN_UNALLOWED_DOMAIN.get(dbKind);
        Query query = em.createNativeQuery(sql);

        query.setParameter("elementId", IdUtilPO.asPO(id));
        query.setParameter("branchId", IdUtilBranch.asPO(id.getBranchId()));
        query.setParameter("versionId", IdUtilBranch.asPO(id.getVersionId()));

        query.setParameter("availablePickerIds", CallerContextExtended.getPickerIdsEnlarged());
        // As in the overload above, these picker ids are enlarged in the same way as the available ones.
        query.setParameter("allowedPickerIds", CallerContextExtended.enlargePickerIds(allowedPickerIds));

        List<@Nullable Object[]> resultList = query.getResultList();

        // Row layout: element id, then the picker id of the referred element, which may be null. A
        // repeated element id keeps the value from the last row.
        for (@SuppressWarnings("null") @NonNull Object[] row : resultList) {
            Number elementId = (Number) Checks.requireNonNull(row[0]);
            Number pickerId = (Number) row[1]; // may be null
            result.put(Long.valueOf(elementId.longValue()), pickerId == null ? null : Long.valueOf(pickerId.longValue()));
        }
        return result;
    }

    /**
     * Retrieves unallowed domains in parts of maxProblems as result size per query to the database. The loop accounts in
     * situations of much more problems than maxProblems for much more packages.
     */
    @SuppressWarnings("unchecked")
    private static List<UnallowedReferredElmt> getUnallowedRelations(int maxResultSize, Query query) {
        Map<IdObjBranchVersion, UnallowedReferredElmt> map = CollectionUtil.newMap(0);
        int firstResult = 0;
        boolean maxProblemsReached = false;
        int actualResultSize = 0;

        // Pages of maxResultSize rows are read until a page comes back short or the map already
        // holds maxResultSize source elements. Example: with size 100, a full first page covering
        // 40 elements leads to a second read from offset 100.
        do {
            query.setFirstResult(firstResult);
            List<@Nullable Object[]> resultList = query.getResultList();

            actualResultSize = resultList.size();

            maxProblemsReached = addToMap(map, maxResultSize, resultList);

            // Offsets advance by the page size set through setMaxResults.
            firstResult += maxResultSize;
            // initial call found more problems then maxProblem
        } while ((actualResultSize == maxResultSize) && !maxProblemsReached);

        return CollectionUtil.newList(map.values());
    }

    /**
     * Puts <code>resultList</code> into <code>map</code>. If subsequent <code>resultLists</code> are to be added to the
     * same map, <code>map</code> should contain the total entries and no more than <code> maxSize</code>.
     */
    private static boolean addToMap(Map<IdObjBranchVersion, UnallowedReferredElmt> map, int maxResultSize,
            List<@Nullable Object[]> resultList) {
        // Row layout: element id, branch id, version id, source element kind, referred element id
        // and the referred element's picker id. Only the picker id may be null.
        for (@SuppressWarnings("null") @NonNull Object[] row : resultList) {
            Number elementId = (Number) Checks.requireNonNull(row[0]);
            Number branchId = (Number) Checks.requireNonNull(row[1]);
            Number versionId = (Number) Checks.requireNonNull(row[2]);
            Number srcElementKindValue = (Number) Checks.requireNonNull(row[3]);
            Number referredElmtId = (Number) Checks.requireNonNull(row[4]);
            Number referredElmtPickerId = (Number) row[5];
            IdObjBranchVersion id = new IdObjBranchVersion(
                    elementId.longValue(),
                    branchId.intValue(),
                    versionId.intValue());

            // Several rows for one source element are merged into a single entry keyed by element,
            // branch and version.
            UnallowedReferredElmt unallowedReferredElmt = map.get(id);
            if (unallowedReferredElmt == null) {
                // Returns true as soon as a new source element would exceed the cap. Rows for
                // elements already in the map are still merged up to that point.
                if (map.size() == maxResultSize) {
                    return true;
                }
                ElementKind srcElementKind = ElementKind.get(srcElementKindValue.intValue());
                unallowedReferredElmt = new UnallowedReferredElmt(id, srcElementKind);
                map.put(id, unallowedReferredElmt);
            }

            unallowedReferredElmt.addReferredElmt(referredElmtId.longValue(),
                    referredElmtPickerId == null ? null : Long.valueOf(referredElmtPickerId.longValue()));
        }
        return false;
    }

    /**
     * Finds the domain-to-domain relations of the given source domain.
     */
    private static List<XmElementRelationPO> findDomain2DomainRelations(
            EntityManager em, Long sourceDomainId, Long sourceDomainPickerId) {

        Query query = em.createNamedQuery("XmElementRelationPO.fromRel");
        query.setParameter("fromId", sourceDomainId);
        query.setParameter("pickerId", sourceDomainPickerId);
        query.setParameter("relationKind", Short.valueOf((short) 4));

        @SuppressWarnings("unchecked") List<XmElementRelationPO> resultList = query.getResultList();
        return resultList;
    }
}
