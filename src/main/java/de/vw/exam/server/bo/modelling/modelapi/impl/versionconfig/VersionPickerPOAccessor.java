/*
 * Reads version pickers and their ids through JPA named queries on the inherited entity manager,
 * keyed by element, config, domain, branch, uuid or element version. The bulk id lookups reuse one
 * query object, split the input into parts of 1000 and merge every part's rows into one map. The
 * effective pickers of configs always start with the default picker, then walk each config and its
 * base configs depth first, keeping the first picker met per domain, so a config's own pickers
 * shadow inherited ones. getVersionPicker variants throw when nothing matches, while the
 * findVersionPicker variants return null or a list.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.SpecialModelElements;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionPickerPODao;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

public class VersionPickerPOAccessor extends AbstractPOAccessor
{
    public VersionPickerPOAccessor(String sessionId)
    {
        super(sessionId);
    }

    /**
     * Maps element ids to picker ids, limited to the caller context's enlarged picker ids; the
     * pickerId parameter is bound once and only elementId changes per part. If several rows name
     * the same element, the last row read overwrites earlier ones.
     */
    public Map<Long, Long> findCurrentPickerIds(Collection<Long> elementIds)
    {
        Map<Long, Long> result = CollectionUtil.newMap(0);
        Query query = em.createNamedQuery("XmVersionPickerPO.id.byElementId");
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        // With no picker ids in the caller context, the empty map is returned without running the
        // query.
        if (pickerIds.isEmpty())
        {
            return result;
        }
        query.setParameter("pickerId", pickerIds);
        for (List<Long> part : QueryUtil.partition(elementIds, 1000))
        {
            query.setParameter("elementId", part);
            // Each row is an array of element id at index 0 and picker id at index 1.
            List<Object[]> queryResult = (List<Object[]>) query.getResultList();
            for (Object[] entry : queryResult)
            {
                Long elementId = (Long) entry[0];
                Long pickerId = (Long) entry[1];
                result.put(elementId, pickerId);
            }
        }
        return result;
    }

    /**
     * Bulk load delegated to the DAO, returned keyed by picker id.
     */
    public Map<Long, XmVersionPickerPO> findVersionPickers(Collection<Long> versionPickerIds)
    {
        return XmVersionPickerPODao.INSTANCE.find(em, versionPickerIds);
    }

    /**
     * Union of the effective pickers over all given configs; the default picker is added first and
     * getVersionPicker throws if it does not exist. Domain shadowing applies within one config's
     * hierarchy only, so two configs may contribute different pickers for the same domain.
     */
    public Set<XmVersionPickerPO> getEffectiveVersionPickersForConfigs(Collection<Long> configIds)
    {
        Set<XmVersionPickerPO> pickers = CollectionUtil.newSet(0);

        // very important: add special NonVersioned Picker
        ModelElement m = new ModelElement(sessionId);
        Long nonVersionedPickerId = SpecialModelElements.getDefaultPickerId(m);
        XmVersionPickerPO nonVersionedPicker = getVersionPicker(nonVersionedPickerId);
        pickers.add(nonVersionedPicker);

        // add all domain pickers of all base configs
        VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
        Map<Long, XmVersionConfigPO> configs = vca.findVersionConfigs(configIds);

        // A missing config makes the sizes differ; duplicate ids in configIds do too, since the
        // map holds each id once. The exception carries the whole id collection, not just the
        // missing ids.
        if (configs.size() != configIds.size())
        {
            throw new NonExistentElementException(configIds,
                    ElementKind.VERSION_CONFIG);
        }

        Map<Long, XmVersionPickerPO> domainToPickerMap = CollectionUtil.newMap(0);
        for (Long configId : configIds)
        {
            // Cleared per config so one config's choices do not shadow another's.
            domainToPickerMap.clear();
            // A null kind collection makes loadPickers query all kinds.
            addEffectivePickersForConfig(configId, null, vca, domainToPickerMap);
            pickers.addAll(domainToPickerMap.values());
        }

        return pickers;
    }

    /**
     * Throws NonExistentElementException when the DAO returns null for the id.
     */
    public XmVersionPickerPO getVersionPicker(Long versionPickerId)
            throws NonExistentElementException
    {
        XmVersionPickerPO xmVersionPickerPO = XmVersionPickerPODao.INSTANCE.find(em, versionPickerId);
        if (xmVersionPickerPO == null)
        {
            throw new NonExistentElementException(versionPickerId,
                    ElementKind.VERSION_PICKER);
        }
        return xmVersionPickerPO;
    }

    /**
     * Returns ids of pickers matching the branch, element and version of the given id, empty when
     * none match.
     */
    public List<Long> getVersionPickersByElementVersionId(IdObjBranchVersion elementVersionId)
    {
        Query query = em.createNamedQuery("XmVersionPickerPO.idByElementVersion");
        query.setParameter("branchId", elementVersionId.getBranchId());
        query.setParameter("elementId", elementVersionId.getElementId());
        query.setParameter("versionId", elementVersionId.getVersionId());
        return (List<Long>) query.getResultList();
    }

    /**
     * Only the pickers attached to the config itself, without following base configs; null or
     * empty kinds load every kind.
     */
    public List<XmVersionPickerPO> getVersionPickersForConfigDirect(Long configId,
            Collection<VersionPickerKind> pickerKinds)
    {
        return loadPickers(configId, pickerKinds);
    }

    public List<XmVersionPickerPO> getVersionPickersForConfigDirect(Collection<Long> configIds,
            Collection<VersionPickerKind> pickerKinds)
    {
        return loadPickers(configIds, pickerKinds);
    }

    /**
     * Depth first: the config's own pickers are recorded before any base config's, and earlier
     * base configs before later ones; putIfAbsent keeps the first picker per domain and pickers
     * without a domain are skipped. Example: config C has P1 for domain 7, its base B has P2 for
     * domain 7 and P3 for domain 8, giving {7: P1, 8: P3}.
     */
    private void addEffectivePickersForConfig(Long configId, Collection<VersionPickerKind> pickerKinds,
            VersionConfigPOAccessor vpa, Map<Long, XmVersionPickerPO> inheritedDomainPickers)
    {
        List<XmVersionPickerPO> pickers = loadPickers(configId, pickerKinds);

        for (XmVersionPickerPO p : pickers)
        {
            Long domainId = p.getDomainId();
            if (domainId != null)
            {
                inheritedDomainPickers.putIfAbsent(domainId, p);
            }
        }

        for (Long baseConfigId : vpa.findBaseVersionConfigIds(configId))
        {
            addEffectivePickersForConfig(baseConfigId, pickerKinds, vpa, inheritedDomainPickers);
        }
    }

    /**
     * Maps uuids to picker ids in parts of 1000; rows hold uuid at index 0 and id at index 1, and
     * uuids with no match are absent from the map.
     */
    public Map<String, Long> findVersionPickerIdsByUuids(Collection<String> versionPickerUuids)
    {
        Query query = em.createNamedQuery("XmVersionPickerPO.id.byUuid");
        Map<String, Long> result = CollectionUtil.newMap(versionPickerUuids.size());
        for (List<String> versionPickerUuidsPart : QueryUtil.partition(versionPickerUuids, 1000))
        {
            query.setParameter("id", versionPickerUuidsPart);
            List<Object[]> resultList = (List<Object[]>) query.getResultList();
            for (Object[] object : resultList)
            {
                String name = (String) object[0];
                Long id = (Long) object[1];
                result.put(name, id);
            }
        }
        return result;
    }

    /**
     * Returns the first matching id in query order, or null when none matches.
     */
    public Long getDomainPickerId(Long domainId, Long configId)
    {
        Query query = em.createNamedQuery("XmVersionPickerPO.id.byDomainAndConfigId");
        query.setParameter("domainId", domainId);
        query.setParameter("configId", configId);
        List<Long> result = (List<Long>) query.getResultList();
        return result.isEmpty() ? null : result.get(0);
    }

    public Long getReleaseElementPickerId(Long elementId, Long configId)
    {
        // Resolved through the picked element entries for the element and config, null when none
        // exists.
        Query query = em.createNamedQuery("XmVersionPickedElementPO.pickerId.byElemAndConfigId");
        query.setParameter("elementId", elementId);
        query.setParameter("configId", configId);
        List<Long> result = (List<Long>) query.getResultList();
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Only the three LATEST kinds are accepted, any other kind throws
     * ServerInternalErrorException. A picker is returned only when exactly one row matches; zero
     * or several rows give null.
     */
    public XmVersionPickerPO findVersionPicker(int branchId, VersionPickerKind kind)
    {
        if (!VersionPickerKind.LATEST_READONLY.equals(kind) && !VersionPickerKind.LATEST.equals(kind)
                && !VersionPickerKind.LATEST_PUBLISHED.equals(kind))
        {
            throw new ServerInternalErrorException("Illegal Argument", "Wrong VersionPickerKind", null);
        }
        Query query = em.createNamedQuery("XmVersionPickerPO.byBranchIdAndPickerKind");
        query.setParameter("targetBranchId", IdUtilBranch.asPO(branchId));

        query.setParameter("pickerKind", StructureUtil.versionPickerKindToPO(kind));

        List<XmVersionPickerPO> objList = query.getResultList();
        if (objList.size() == 1)
        {
            return objList.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Unlike the branch id variant, no kind is rejected and all matches are returned, possibly
     * none.
     */
    public List<XmVersionPickerPO> findVersionPicker(String branchName, VersionPickerKind kind)
    {
        Query query = em.createNamedQuery("XmVersionPickerPO.byBranchNameAndPickerKind");
        query.setParameter("branchName", branchName);

        query.setParameter("pickerKind", StructureUtil.versionPickerKindToPO(kind));

        List<XmVersionPickerPO> objList = query.getResultList();
        return objList;
    }

    /**
     * Turns the null of findVersionPicker, which also covers several matches, into a
     * NullPointerException naming kind and branch.
     */
    public XmVersionPickerPO getVersionPicker(int branchId, VersionPickerKind kind)
    {
        XmVersionPickerPO picker = findVersionPicker(branchId, kind);
        if (picker != null)
        {
            return picker;
        }
        else
        {
            throw new NullPointerException("VersionPicker of type " + kind + " for branch " + branchId);
        }
    }

    /**
     * Picks one of four named queries: the kind filter applies only when pickerKinds is non-empty,
     * the visibility filter only when visiblePickersOnly is non-null, so null returns visible and
     * hidden pickers alike. Example: empty kinds with FALSE runs allByBranchIdAndVisibility with
     * isVisible false.
     */
    public List<XmVersionPickerPO> getVersionPickers(int branchId,
            Collection<VersionPickerKind> pickerKinds, Boolean visiblePickersOnly)
    {
        String queryName = null;
        List<Character> pickerImplKinds = Collections.<Character> emptyList();

        if ((pickerKinds != null) && !pickerKinds.isEmpty())
        {
            pickerImplKinds = StructureUtil.versionPickerKindToPO(pickerKinds);
            queryName = (visiblePickersOnly == null)
                    ? "XmVersionPickerPO.allByBranchIdAndPickerKind"
                    : "XmVersionPickerPO.allByBranchIdAndPickerKindAndVisibility";
        }
        else
        {
            queryName = (visiblePickersOnly == null)
                    ? "XmVersionPickerPO.allByBranchId"
                    : "XmVersionPickerPO.allByBranchIdAndVisibility";
        }

        Query query = em.createNamedQuery(queryName);
        query.setParameter("targetBranchId", IdUtilBranch.asPO(branchId));

        if (!pickerImplKinds.isEmpty())
        {
            query.setParameter("pickerKind", pickerImplKinds);
        }

        if (visiblePickersOnly != null)
        {
            query.setParameter("isVisible", visiblePickersOnly);
        }

        return query.getResultList();
    }

    /**
     * Finds VersionPickers belonging to specific domainId
     */
    public List<XmVersionPickerPO> findVersionPickersByDomain(Long domainId,
            Collection<VersionPickerKind> pickerKinds, boolean visiblePickersOnly)
    {
        return findVersionPickersByDomain(Collections.singleton(domainId),
                pickerKinds, visiblePickersOnly);
    }

    /**
     * Finds VersionPickers belonging to specific domainIds
     */
    public List<XmVersionPickerPO> findVersionPickersByDomain(Collection<Long> domainIds,
            Collection<VersionPickerKind> pickerKinds, boolean visiblePickersOnly)
    {
        // Here null or empty kinds yield an empty list without a query, whereas loadPickers treats
        // them as all kinds.
        if ((pickerKinds == null) || pickerKinds.isEmpty() || (domainIds == null) || domainIds.isEmpty())
        {
            return Collections.<XmVersionPickerPO> emptyList();
        }

        // true restricts to visible pickers; false applies no visibility filter rather than
        // selecting hidden ones.
        Query query = em.createNamedQuery(visiblePickersOnly
                ? "XmVersionPickerPO.byDomainIdsAndPickerKindAndVisibility"
                : "XmVersionPickerPO.byDomainIdsAndPickerKind");
        query.setParameter("domainId", domainIds);
        query.setParameter("pickerKind", StructureUtil.versionPickerKindToPO(pickerKinds));

        List<XmVersionPickerPO> resultList = query.getResultList();
        return resultList;
    }

    private List<XmVersionPickerPO> loadPickers(Long configId, Collection<VersionPickerKind> pickerKinds)
    {
        return loadPickers(Collections.singletonList(configId), pickerKinds);
    }

    /**
     * Null or empty kinds select the query without a kind filter; the config ids are bound as a
     * collection after QueryUtil.enlarge.
     */
    private List<XmVersionPickerPO> loadPickers(Collection<Long> configIds, Collection<VersionPickerKind> pickerKinds)
    {
        Query query;
        if ((pickerKinds == null) || pickerKinds.isEmpty())
        {
            query = em.createNamedQuery("XmVersionPickerPO.byConfigId");
        }
        else
        {
            query = em.createNamedQuery("XmVersionPickerPO.byConfigIdAndPickerKind");
            query.setParameter("pickerKind", StructureUtil.versionPickerKindToPO(pickerKinds));
        }

        Collection<Long> enlargedConfigIds = QueryUtil.enlarge(configIds, 1, 5, 25, 1000);
        query.setParameter("configId", enlargedConfigIds);

        return query.getResultList();
    }
}
