/*
 * Answers questions about model domains: which elements lie outside every domain, which of the
 * given elements lie in the given domains, how many of them each domain holds, and which domains
 * are children of a given domain. Element id lists are queried in partitions from
 * QueryUtil.partition with size 1000, and the per-partition results are combined. Caller-context
 * picker ids restrict the domain queries. The outside-domain query uses the default picker id from
 * SpecialModelElements instead, and the child-domain lookup uses native SQL chosen for the
 * session's database kind.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public abstract class ModelElementDomain extends ModelElementRelations {

    protected ModelElementDomain(String sessionId) {
        super(sessionId);
    }

    @Override
    public List<Long> getElementsOutsideOfModelDomains() {
        Query query = em.createNamedQuery("XmElementVersionPO.outsideModelDomain");
        // Binds only the default picker id, not the caller's picker id list used by the other
        // queries.
        query.setParameter("pickerId", SpecialModelElements.getDefaultPickerId(this));
        @SuppressWarnings("unchecked")
        List<Long> resultList = query.getResultList();
        return resultList;
    }

    @Override
    public Collection<IdObjBranchVersion> findElementVersionPOByDomainId(Collection<Long> ids,
        Collection<Long> domainIds) {
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        // No picker ids means no visible versions, so an empty list is returned without a query.
        if (pickerIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<IdObjBranchVersion> result = new ArrayList<IdObjBranchVersion>();
        List<List<Long>> partitions = QueryUtil.partition(ids, 1000);
        for (List<Long> partition : partitions) {
            Query query = em.createNamedQuery("XmElementVersionPO.elementsInDomain");
            query.setParameter("elementId", partition);
            query.setParameter("domainId", domainIds);
            query.setParameter("pickerId", pickerIds);
            @SuppressWarnings("unchecked")
            List<IdObjBranchVersion> resultList = query.getResultList();
            result.addAll(resultList);
        }
        return result;
    }

    @Override
    public Map<Long, Integer> getElementCountPerDomain(Collection<Long> ids) {
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        if (pickerIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        List<List<Long>> partitions = QueryUtil.partition(ids, 1000);
        for (List<Long> partition : partitions) {
            Query query = em.createNamedQuery("XmElementVersionPO.groupbyDomain");
            query.setParameter("elementId", partition);
            query.setParameter("pickerId", pickerIds);
            @SuppressWarnings("unchecked")
            List<Object[]> resultList = query.getResultList();
            for (Object[] object : resultList) {
                // Rows are the domain id and its element count. The count arrives as a Long and is
                // narrowed to int.
                Long domainId = (Long) object[0];
                int count = ((Long) object[1]).intValue();
                Integer old = result.get(domainId);
                // A domain can appear in several partitions, so counts are added up. For example,
                // 400 elements of a domain in the first partition and 250 in the second give 650.
                if (old != null) {
                    count += old.intValue();
                }
                result.put(domainId, count);
            }
        }
        return result;
    }

    @Override
    public List<IdObjBranchVersion> getAllChildModelDomainIds(Long parentId) {

        // The database kind is derived from the model name in the session id and selects the SQL
        // dialect for ALL_CHILD_DOMAINS.
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));

        String sql = ENativeQueries.ALL_CHILD_DOMAINS.get(dbKind);

        Query query = em.createNativeQuery(sql);
        query.setParameter("parentId", parentId);

        List<Object[]> queryResult = query.getResultList();

        Map<Long, IdObjBranchVersion> result = new HashMap<Long, IdObjBranchVersion>(queryResult.size());

        for (Object[] row : queryResult) {
            // Row layout: element id, branch id, version id, delete flag. Any non-null flag marks
            // the row as deleted.
            String deleteFlag = (String) row[3];
            if (deleteFlag != null) {
                // query doesn't exclude deleted elements, so we do it here
                continue;
            }

            // Numeric columns are read through Number because the concrete type returned by a
            // native query depends on the database driver.
            Long elementId = ((Number) row[0]).longValue();

            // Only the first non-deleted row per element id is kept, and later rows for the same
            // element are ignored. The returned list follows HashMap iteration order, which is not
            // defined.
            if (!result.containsKey(elementId)) {
                int branchId = ((Number) row[1]).intValue();
                int versionId = ((Number) row[2]).intValue();
                IdObjBranchVersion newId = new IdObjBranchVersion(elementId.longValue(), branchId, versionId);

                result.put(elementId, newId);
            }
        }

        return new ArrayList<IdObjBranchVersion>(result.values());
    }
}
