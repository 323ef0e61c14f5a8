/*
 * Reads element versions and their picker relations through the inherited entity manager `em`,
 * using the session id to build helper objects and to choose database-specific SQL. Each single-id
 * lookup wraps its batch counterpart and takes the first map value. Every batch load passes
 * through checkElementKind, which throws ElementKindMismatchException naming the fullnames of any
 * version outside the requested kinds. Picker-based lookups first resolve the branch and version
 * that a picker relation selects for an element, then load that exact version. The remaining
 * methods run named or native queries for newest versions, historic children, test campaigns that
 * call a test suite, and test suites that have release configurations.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.modelling.modelapi.api.model.ElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.impl.SpecialModelElements;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.LoadElementVersion;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionPickedElementPODao;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;

/**
 * Long querys regarding version picker element relations.
 */
public class VersionElementPOAccessor extends AbstractPOAccessor {

    /**
     * Native SQL made of two selects joined by union all, both returning elementid, branchid and
     * versionid in that column order, which findTestCampaignByCalledTestSuite reads by index. The
     * first branch takes campaigns picked through the lines of the configs in :mcId whose implser
     * matches either the plain or the model-config reference pattern. The second takes campaigns
     * from any picker of kind 'N', but only when they match the model-config pattern.
     */
    private static final String FIND_TESTCAMPAIGN_BY_CALLED_TESTSUITE_SQL = //
        // test campaigns picked by the lines of the given model config
        "select /*+ ORDERED */ r.elementid,r.branchid,r.versionid" //
            + " from xmversionconfigline l" //
            + " join xmversionrelpicker2element r" //
            + " on l.pickerid=r.pickerid" //
            + " join xmelmttestcampaign tp"
            + " on tp.elementid=r.elementid and tp.branchid=r.branchid and tp.versionid=r.versionid" //
            + " where l.configid in(:mcId) and (tp.implser like(:sansMC) or tp.implser like(:withMC))"
            + "union all " //
            // test campaigns picked by pickers of kind 'N'
            + "select /*+ ORDERED */ r.elementid,r.branchid,r.versionid" //
            + " from xmversionpicker p" //
            + " join xmversionrelpicker2element r" //
            + " on p.id=r.pickerid" //
            + " join xmelmttestcampaign tp"
            + " on tp.elementid=r.elementid and tp.branchid=r.branchid and tp.versionid=r.versionid" //
            + " where p.pickerkind='N' and tp.implser like(:withMC)"; //

    /**
     * The session id is kept by the superclass and reused for kind checks, fullname lookup and
     * ModelElement creation.
     */
    public VersionElementPOAccessor(String sessionId) {
        super(sessionId);
    }

    /**
     * For given elementId and versionPickerId, find the picked element version.
     * 
     * @param includeMarkedDeleted
     *            if <code>false</code> then does not return version information for already deleted element
     */
    public XmElementVersionPO findElementVersionPOByVersionPicker(Long elementId, Long versionPickerId,
        Collection<ElementKind> elementKinds, boolean includeMarkedDeleted) throws ElementKindMismatchException {
        // A null element id returns null before any query runs.
        if (elementId == null)
            return null;
        // The relation is treated as absent when it is marked deleted and includeMarkedDeleted is
        // false.
        XmVersionPickedElementPO relation = findVersionPickedElement(elementId, versionPickerId, includeMarkedDeleted);
        if (relation != null) {
            // The version id combines the requested element id with the branch and version that
            // the picker relation selects.
            IdObjBranchVersion id = new IdObjBranchVersion(IdUtil.asVAL(elementId), relation.getBranchId(),
                relation.getVersionId());
            XmElementVersionPO result = findElementVersionPOByIdVersion(id, elementKinds);
            // A picked relation whose version cannot be loaded throws instead of returning null,
            // so a null result only ever means the element is not picked.
            if (result == null) {
                // TODO how can this be?
                throw new NonExistentElementException(elementId);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Find given element version, null if not existing
     */
    public XmElementVersionPO findElementVersionPOByIdVersion(IdObjBranchVersion id,
        Collection<ElementKind> elementKinds) throws ElementKindMismatchException {
        // A null id, or one that IdUtilPO reports as null, returns null without a database call.
        if ((id == null) || IdUtilPO.isNull(id))
            return null;
        Map<IdObjBranchVersion, XmElementVersionPO> map = findElementVersionPOByIdVersions(Collections.singleton(id),
            elementKinds);
        // Only one id is requested, so the first map value is taken; an empty map yields null.
        Iterator<XmElementVersionPO> it = map.values().iterator();
        if (it.hasNext())
            return it.next();
        return null;
    }

    public Map<IdObjBranchVersion, XmElementVersionPO> findElementVersionPOByIdVersions(
        Collection<IdObjBranchVersion> ids, Collection<ElementKind> elementKinds) throws ElementKindMismatchException {
        // An empty id collection returns an empty map without touching the database.
        if (CollectionUtil.size(ids) == 0)
            return CollectionUtil.newMap(0);
        // TODO create query returning results, no (or copy?) of XmElementVersionPOs in session
        Map<IdObjBranchVersion, XmElementVersionPO> poMap = LoadElementVersion.get().loadElementsVersioned(em,
            CollectionUtil.newList(ids));
        // Throws if any loaded version has a kind outside elementKinds, so the map is returned
        // only after every entry passes the check.
        checkElementKind(sessionId, poMap, elementKinds);
        return poMap;
    }

    /*
     * TODO implementation should use PO queries
     */
    public Map<IdObjBranchVersion, IElement> findElementsByIdVersions(Collection<IdObjBranchVersion> ids,
        Collection<ElementKind> elementKinds, boolean loadDetail) throws ElementKindMismatchException {
        Map<IdObjBranchVersion, IElement> result = CollectionUtil.newMap(0);
        if ((ids == null) || (CollectionUtil.size(ids) == 0))
            return result;
        // Copying into a set means duplicate ids are loaded once.
        Set<IdObjBranchVersion> missingIds = CollectionUtil.newSet(ids);
        LoadElementVersion loader = LoadElementVersion.get();
        Map<IdObjBranchVersion, ? extends IElementVersionPO> iElementVersionPOs;
        // With loadDetail the kind-aware loadVersioned is used and may return detail POs;
        // otherwise only the plain element versions are loaded.
        if (loadDetail) {
            iElementVersionPOs = loader.loadVersioned(em, missingIds, elementKinds);
        } else {
            iElementVersionPOs = loader.loadElementsVersioned(em, missingIds);
        }
        checkElementKind(sessionId, iElementVersionPOs, elementKinds);
        for (Map.Entry<IdObjBranchVersion, ? extends IElementVersionPO> entry : iElementVersionPOs.entrySet()) {
            // Each PO is wrapped in an ElementImpl under the same version id, so callers can match
            // results to the ids they requested.
            IElement element = new ElementImpl(entry.getValue());
            result.put(entry.getKey(), element);
        }
        return result;
    }

    public XmVersionPickedElementPO findVersionPickedElement(Long elementId, Long versionPickerId,
        boolean includeMarkedDeleted) {
        // The relation's key is the pair of element id and picker id, and it is looked up directly
        // through the DAO.
        IdPickerElementRelation idPickerElementRelation = new IdPickerElementRelation();
        idPickerElementRelation.setElementId(IdUtil.asVAL(elementId));
        idPickerElementRelation.setPickerId(IdUtil.asVAL(versionPickerId));
        XmVersionPickedElementPO result = (XmVersionPickedElementPO) XmVersionPickedElementPODao.INSTANCE.find(em,
            idPickerElementRelation);
        // Returns null when no relation exists, or when it is deleted and deleted relations were
        // not requested.
        return ((result != null) && (includeMarkedDeleted || !result.isDeleted())) ? result : null;
    }

    /**
     * Find given element version, null if not existing
     * 
     */
    public IElement findElementByIdVersion(IdObjBranchVersion id, Collection<ElementKind> elementKinds,
        boolean loadDetail) throws ElementKindMismatchException {
        if ((id == null) || IdUtilPO.isNull(id))
            return null;
        Map<IdObjBranchVersion, IElement> map = findElementsByIdVersions(Collections.singleton(id), elementKinds,
            loadDetail);
        Iterator<IElement> it = map.values().iterator();
        if (it.hasNext())
            return it.next();
        return null;
    }

    public List<IdObjBranchVersion> getVersionIdsByVersionPicker(Collection<Long> pickerIds,
        Collection<ElementKind> elementKinds) {
        // elementKinds must be non-null; an empty kind set, or a null or empty picker collection,
        // returns an immutable empty list without a query.
        Checks.requireNonNull(elementKinds, "elementKinds must not be null");
        if ((elementKinds.size() == 0) || (pickerIds == null) || pickerIds.isEmpty())
            return Collections.emptyList();
        // Kinds are converted to the short codes stored in the PO tables before they are bound as
        // a query parameter.
        List<Short> elementKindValues = StructureUtil.elementKindToPO(elementKinds);
        Query query = this.em.createNamedQuery("IdObjBranchVersion.byElementKindAndPicker");
        query.setParameter("elementKind", elementKindValues);
        query.setParameter("pickerId", pickerIds);

        return query.getResultList();
    }

    public XmElementVersionPO findContainingElementVersionPO(XmElementVersionPO containee, Long versionPickerId,
        boolean includeMarkedDeleted) {
        if (containee == null)
            return null;
        return findContainingElementVersionPO(containee.getElementKind(), containee.getParentId(), versionPickerId,
            includeMarkedDeleted);
    }

    public XmElementVersionPO findContainingElementVersionPO(ElementKind containeeElementKind, Long parentId,
        Long versionPickerId, boolean includeMarkedDeleted) {
        // All three arguments are required; if any is null the result is null.
        if ((versionPickerId == null) || (containeeElementKind == null) || (parentId == null)) {
            return null;
        }
        Long actualVersionPickerId;
        // modeldomain does not know about context, pickertype only via default modeling picker
        if (ElementKindUtil.MODEL_DOMAINS.contains(containeeElementKind)) {
            // For a model-domain containee the caller's picker is ignored and replaced by the
            // default modelling picker.
            ModelElement m = new ModelElement(this.sessionId);
            actualVersionPickerId = SpecialModelElements.getDefaultPickerId(m);
        } else {
            actualVersionPickerId = versionPickerId;
        }
        // Null element kinds are passed here, so the parent is looked up exactly as the picker
        // selects it.
        return findElementVersionPOByVersionPicker(parentId, actualVersionPickerId, null, includeMarkedDeleted);
    }

    /**
     * TODO performance
     */
    public List<XmElementVersionPO> findHistoricChildren(Long parentId, Collection<ElementKind> includedTypes) {
        // A null parent id returns an empty list without a query.
        if (IdUtil.isNull(parentId))
            return Collections.EMPTY_LIST;
        Query query = this.em.createNamedQuery("XmElementVersionPO.byParentAndElementKind");
        query.setParameter("parentId", parentId);
        // When includedTypes is null or empty, all persistent element kinds are used instead.
        query.setParameter("elementKind",
            StructureUtil.elementKindToPO(CollectionUtil.size(includedTypes) == 0
                ? ElementKindUtil.ELEMENT_ALL_PERSISTENT : includedTypes));
        List<XmElementVersionPO> result = query.getResultList();
        return result;
    }

    @SuppressWarnings("unchecked")
    public List<IdObjBranchVersion> findTestCampaignByCalledTestSuite(Long testSuiteId, Long modelConfigId) {
        String tuXML = IdUtil.asXML(testSuiteId);
        // Two LIKE patterns are built: one matches a tu tag carrying both the model-config
        // reference and the test suite reference, the other matches a tu tag carrying only the
        // test suite reference.
        String likeWithMC = "%<tu mcRef=\"" + IdUtil.asXML(modelConfigId) + "\" Ref=\"" + tuXML + "\"%";
        String likeSansMC = "%<tu Ref=\"" + tuXML + "\"%";
        Query query = this.em.createNativeQuery(FIND_TESTCAMPAIGN_BY_CALLED_TESTSUITE_SQL);
        query.setParameter("withMC", likeWithMC);
        query.setParameter("sansMC", likeSansMC);
        query.setParameter("mcId", modelConfigId);
        List<IdObjBranchVersion> ids = new ArrayList<>();
        // Each native row has three numeric columns, read as Number because the JDBC driver
        // decides their concrete numeric type.
        for (Object obj : query.getResultList()) {
            Object[] row = (Object[]) obj;
            ids.add(new IdObjBranchVersion(((Number) row[0]).longValue(), ((Number) row[1]).intValue(),
                ((Number) row[2]).intValue()));
        }
        return ids;
    }

    /**
     * @throws NonExistentElementException
     */
    public XmElementVersionPO getNewestElementVersion(Long elementId) throws NonExistentElementException {
        // Unlike findNewestElementVersion, a missing element raises NonExistentElementException
        // instead of returning null.
        XmElementVersionPO result = findNewestElementVersion(elementId);
        if (result == null)
            throw new NonExistentElementException(elementId);
        return result;
    }

    public XmElementVersionPO findNewestElementVersion(Long elementId) {
        // If the named query returns several rows, only the first is returned; no rows yields
        // null.
        Query query = this.em.createNamedQuery("XmElementVersionPO.byMaxVersionId");
        query.setParameter("elementId", elementId);
        List<XmElementVersionPO> result = query.getResultList();
        if (result.isEmpty())
            return null;
        return result.get(0);
    }

    public List<XmElementVersionPO> findNewestElementVersion(Collection<Long> elementIds) {
        if ((elementIds == null) || elementIds.isEmpty())
            return Collections.EMPTY_LIST;
        Query query = this.em.createNamedQuery("XmElementVersionPO.byMaxVersionId");
        // The same named query is reused with a collection bound to elementId, returning newest
        // versions for several elements in one call.
        query.setParameter("elementId", elementIds);
        List<XmElementVersionPO> result = query.getResultList();
        return result;
    }

    /**
     * Find all testsuites having release configurations within given domain or domainless testsuites. The query is
     * chosen by the database kind of the model.
     */
    @SuppressWarnings("unchecked")
    public Collection<IElement> findTestSuitesWithReleaseConfigs(Long domainId, boolean loadDetail) {
        // choose appropriate query
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        // The SQL text depends on the database kind derived from the session's model name; a null
        // domain id selects the domainless variant, which takes no parameter.
        String sql = IdUtil.isNull(domainId)
            ? ENativeVersioningQueries.XMTESTSUITEPO_DOMAINLESS_HAVING_RELEASECONFIGS.get(dbKind)
            : ENativeVersioningQueries.XMTESTSUITEPO_HAVING_RELEASECONFIGS.get(dbKind);
        Query query;
        if (IdUtil.isNull(domainId)) {
            query = this.em.createNativeQuery(sql);
        } else {
            query = this.em.createNativeQuery(sql);
            query.setParameter("domainId", domainId);
        }
        List<Object[]> resultList = query.getResultList();
        // there may be several released versions for one element
        Map<Long, IdObjBranchVersion> tsVersionIds = new HashMap<Long, IdObjBranchVersion>(resultList.size());
        for (Object[] row : resultList) {
            if (!tsVersionIds.containsKey(((Number) row[0]).longValue())) {
                IdObjBranchVersion tsVersionId = new IdObjBranchVersion(((Number) row[0]).longValue(),
                    ((Number) row[1]).intValue(), ((Number) row[2]).intValue());
                tsVersionIds.put(IdUtilPO.asPO(tsVersionId), tsVersionId);
            }
        }
        // Loading is delegated to ModelElement with the test-suite kind, so the kind check and
        // detail loading follow that class's rules.
        IModelElement modelElement = new ModelElement(this.sessionId);
        return modelElement.getElementsByIdBranchVersion(tsVersionIds.values(),
            ElementKind.TEST_SUITE.getSingleton(), loadDetail).values();
    }

    /**
     * Find all persistent elements, filtered by element kind
     */
    public List<IdObjBranchVersion> findAllIdsByKind(Collection<ElementKind> elementKinds) {
        // An empty kind set returns a new empty mutable list instead of running the query.
        if (CollectionUtil.size(elementKinds) == 0) {
            List<IdObjBranchVersion> result = CollectionUtil.newList(1);
            return result;
        }

        // setup and run the query
        Collection<Short> elementKindValues = StructureUtil.elementKindToPO(elementKinds);
        Query query = this.em.createNamedQuery("XmElementVersionPO.allByElementKind");
        query.setParameter("elementKind", elementKindValues);

        return query.getResultList();
    }

    /**
     * Find all versions of an element
     */
    public List<XmElementVersionPO> getVersions(Long elementId) {
        Query query = this.em.createNamedQuery("XmElementVersionPO.byElementId");
        query.setParameter("elementId", elementId);
        return query.getResultList();
    }

    /**
     * Find current branch for elementIds
     */
    public List<IdObjBranch> getIdObjBranch(Collection<Long> elementIds) {
        // elementIds must not be null, because its size is read before the empty check.
        List<IdObjBranch> branchIds = CollectionUtil.newList(elementIds.size());
        if (elementIds.isEmpty())
            return branchIds;
        VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(this.sessionId);
        // Elements that have no current picker get no entry in the result, so the list can be
        // shorter than the input.
        Map<Long, Long> pickerIds = vpa.findCurrentPickerIds(elementIds);
        Map<Long, VersionPicker> pickerMap = CallerContext.getData().getId2Picker();
        for (Long elementId : elementIds) {
            Long pickerId = pickerIds.get(elementId);
            if (pickerId != null) {
                // The picker object comes from the caller context's id-to-picker map, and its
                // target branch becomes the element's current branch.
                VersionPicker picker = pickerMap.get(pickerId);
                IdObjBranch branchId = new IdObjBranch(elementId, picker.getTargetBranchId());
                branchIds.add(branchId);
            }
        }
        return branchIds;
    }

    /**
     * Checks if given element versions have desired element kinds
     *
     * @throws ElementKindMismatchException
     *             if there is an element with an unexpected kind
     */
    private static <T extends IElementVersionPO> void checkElementKind(String sessionId,
        Map<IdObjBranchVersion, T> poMap, Collection<ElementKind> elementKinds) throws ElementKindMismatchException {
        List<IdObjBranchVersion> mismatchingIds = CollectionUtil.newList(0);
        // The helper returns the mismatching kind and fills mismatchingIds with every version that
        // failed the check.
        ElementKind mismatchingElementKind = ModelElementImpl.checkElementKind(poMap, elementKinds, mismatchingIds);
        if (!mismatchingIds.isEmpty()) {
            // Fullnames are resolved only when there is a mismatch, so that the exception can name
            // the offending elements.
            List<String> fullnames = getFullnames(sessionId, mismatchingIds, new FullnameStringBuilder());
            throw new ElementKindMismatchException(fullnames, mismatchingElementKind, elementKinds);
        }
    }

    private static List<String> getFullnames(String sessionId, List<IdObjBranchVersion> ids,
        FullnameStringBuilder nameBuilder) {
        ModelElement me = new ModelElement(sessionId);
        // The version ids are converted to their PO form before fullnames are resolved.
        List<String> fullnames = me.getFullname(IdUtilPO.versionAsPOList0(ids), (IFullnameBuilder) nameBuilder);
        return fullnames;
    }

}
