package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.change.AssignSubjectData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModelDomainData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.ElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.bo.modelling.modelapi.cle.ChangeLogEntryCreator;
import de.vw.exam.server.bo.modelling.modelapi.impl.ChangeModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.common.util.IdGeneratorUtil;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.po.IdUtilAuthPO;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelDomain2CirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.devel.UserUtil;
import de.vw.exam.server.data.design.po.dao.structure.XmModelDomainPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmModelDomainRelationPODao;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.server.data.design.po.types.XmChangeKind;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.data.design.so.gen.ChangeLogEntrySO;
import de.vw.exam.server.data.design.util.ChangedFeatures;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.IllegalParameterException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.log.SyslogCode;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.AuthRight;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;

/**
 * Version Domain specific PO Accessor which uses the PO Model as backend.
 */
public class VersionDomainPOModifier extends AbstractPOAccessor {

    private static final ExamLogger LOG = ExamLogger.getLogger(VersionDomainPOModifier.class);

    public VersionDomainPOModifier(String sessionId) {
        super(sessionId);
    }

    /**
     * Creates a new model domain with a main branch.
     *
     * @param newModelDomain domain to be created.
     * @param authChange     check for assigned rights.
     * @return Element corresponding to the newly created model domain.
     */
    public IElementVersionPO createDomain(ModelDomainData newModelDomain, IAuthChange authChange) {
        // A null specification creates nothing and returns null.
        if (newModelDomain == null) {
            return null;
        }

        XmPackagePO newPackagePO = newModelDomain.getPackagePO();

        // Create branch for newPackagePO
        VersionBranchPOModifier vbm = new VersionBranchPOModifier(sessionId);
        // The new main branch gets its own generated id. The package id keeps its element and
        // version id and only takes this branch id.
        int branchId = IdGeneratorUtil.generateNextId(sessionId, XmVersionBranchPO.class).intValue();
        XmVersionBranchPO branch = vbm.createMainBranch(null, branchId);

        IdObjBranchVersion oldId = newPackagePO.getId();
        IdObjBranchVersion newId = new IdObjBranchVersion(oldId.getElementId(), branchId, oldId.getVersionId());
        // The package and its element version must carry the same rewritten id.
        newPackagePO.setId(newId);
        newPackagePO.getElementVersion().setId(newId);

        String user = authChange.getCurrentUserFullName();
        newPackagePO.setLastWriteBy(user);
        newPackagePO.setLastWriteDate(transactionDate);

        // Persist and generate change entries
        ChangeModelElement cme = new ChangeModelElement(sessionId, authChange);
        cme.persistElementDetailAndBlobIfNeeded(newPackagePO, null);
        // The domain id is the PO id of the package, so the domain and its package share one id.
        Long domainId = IdUtilPO.asPO(newPackagePO);
        createDomainPO(domainId);

        // Domain Id has to be set explicitly (not by cme)
        newPackagePO.getElement().setDomainId(domainId);
        branch.setDomainId(domainId);
        // Flushed so the domain PO and the domain ids are written before relations are processed.
        flush();

        ChangeLogEntryCreator cleCreator = new ChangeLogEntryCreator(sessionId, user, transactionDate);
        SaveExecutorContext seCtxt = new SaveExecutorContext(em, sessionId, user, transactionDate, cleCreator);
        SaveExecutorData seData = new SaveExecutorData(seCtxt);

        List<IElementVersionPO> list = Collections.singletonList(newPackagePO);
        // The package is registered as new before relation processing, and its own id is passed as
        // the only other new element id.
        seData.rememberNewPlaceholders(list);
        List<Long> otherNewElementIds = IdUtilPO.asPOList0(newPackagePO);
        cme.checkPOAndProcessRelations(list, new ModelElement(sessionId), otherNewElementIds, seCtxt, seData);

        return newPackagePO;
    }

    /**
     * Creates relations for the domain. This is a separate method, because the
     * new domain Id has to be given. This is necessary when creating more than
     * one domain at once.
     *
     * @param newModelDomain Specification of CreateModelDomains.
     * @param domainId       Id of newly created domain.
     * @param authChange     for right check (releaseConfigs...).
     */
    public void createDomainRelations(ModelDomainData newModelDomain, Long domainId, IAuthChange authChange) {
        // Create relations
        ModelElement modelElement = new ModelElement(sessionId);
        Set<Long> toIds = new HashSet<>();
        toIds.addAll(newModelDomain.getDependenciesTo());
        copyModelDomainRelations(newModelDomain, toIds, modelElement);
        List<XmElementRelationPO> newRelations = new ArrayList<>();
        IElement mdElem = modelElement.getElementById(domainId, null, false);
        for (Long toId : toIds) {
            XmElementRelationPO rel = StructureUtil
                    .createRelation(IdUtilElement.asVersion(mdElem), RelationKind.DOMAIN_TO_DOMAIN, toId);
            // createRelation can return null, and such targets get no relation.
            if (rel != null) {
                newRelations.add(rel);
            }
        }

        ChangeModelElement cme = new ChangeModelElement(sessionId, authChange);
        cme.createRelations(newRelations);
    }

    /**
     * Creates the circles and rights of a domain.
     *
     * @param newModelDomain Specification of CreateModelDomains.
     * @param domainId       Id of newly created domain.
     * @param authChange     for right check (releaseConfigs...).
     */
    public void createDomainRights(ModelDomainData newModelDomain, Long domainId, IAuthChange authChange) {
        Set<Integer> allMembers = new HashSet<>();

        // Circles must be assigned before rights. setDomainCircles fills allMembers, and
        // assignDomainRights rejects every subject not in that set, so with the order swapped
        // every subject would fail.
        setDomainCircles(newModelDomain, domainId, allMembers, authChange);

        assignDomainRights(newModelDomain, domainId, allMembers, authChange);
    }

    /**
     * Deletes all Baselines referencing the moDom. Which does not happen if a
     * Baseline is also a Release Configuration.
     *
     * @param modelDomainId of moDom to be deleted.
     * @param authChange    for right check.
     */
    public void deleteModelDomain(Long modelDomainId, IAuthChange authChange) {
        LOG.debug(LogCode.TIME, "enter deleteModelDomain(%s)", modelDomainId);
        Query query = em.createNamedQuery("XmVersionPickerPO.id.byDomainId");
        query.setParameter("domainId", modelDomainId);
        List<Long> pickerIds = query.getResultList();

        // Stays empty when the domain has no pickers, and the conversion then receives an empty
        // collection.
        Collection<Long> configIds = Collections.emptyList();
        if (!pickerIds.isEmpty()) {
            query = em.createNamedQuery("XmVersionConfigPO.byPickerId");
            query.setParameter("pickerId", pickerIds);
            VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
            configIds = vca.loadModelConfigIds(pickerIds, IdUtil.asXML(modelDomainId));
        }
        // The picker count must be taken before convertDomainToReleaseBaselines. That call can
        // shrink pickerIds, and the shrink is the only signal that a picker was kept for a release
        // configuration.
        int domainPickerCount = pickerIds.size();
        VersionPickerPOModifier vpm = new VersionPickerPOModifier(sessionId);
        vpm.convertDomainToReleaseBaselines(configIds, pickerIds);
        // True when at least one picker left pickerIds during the conversion. For example, 5
        // pickers before and 3 after means the domain is still referenced, and its element rights
        // are kept at 235.
        boolean domainReferencedByReleaseConfig = domainPickerCount > pickerIds.size();

        // Remove branches and small objects + baselines not referenced by an
        // external Release
        if (!pickerIds.isEmpty()) {
            query = em.createNamedQuery("XmVersionBranchPO.byDomainId");
            query.setParameter("domainId", modelDomainId);
            vpm.removeBaselines(pickerIds, query.getResultList());
        }

        removeDomainRelations(modelDomainId);

        // Remove the element versions of the domain which are not used anymore
        query = em.createNamedQuery("XmElementVersionPO.id.notUsed.byDomainId");
        query.setParameter("domainId", modelDomainId);
        List<IdObjBranchVersion> versionIds = query.getResultList();

        VersionElementPOModifier vem = new VersionElementPOModifier(sessionId);
        vem.removeElementVersionsAndDetails(versionIds);

        if (!domainReferencedByReleaseConfig) {
            // just the rights bound to the domain, ignore other rights!
            authChange.deleteElementRightsInDomain(Collections.singleton(modelDomainId));
        }

        // Delete circle relations
        List<XmAuthRelDomain2CirclePO> domainCircleRelPOs = authChange.findCirclesOfModelDomain(modelDomainId);
        for (XmAuthRelDomain2CirclePO domainCircleRelPO : domainCircleRelPOs) {
            em.remove(domainCircleRelPO);
        }
        // The circle relation removals are written before the domain ids are cleared below.
        em.flush();

        // Delete the domain Id reference into all el vers and finally
        // remove the domain itself
        query = em.createNamedQuery("XmElementPO.byDomainId");
        query.setParameter("domainId", modelDomainId);
        List<XmElementPO> elements = query.getResultList();
        for (XmElementPO element : elements) {
            element.setDomainId(null);
        }
        query = em.createNamedQuery("XmVersionBranchPO.byDomainId");
        query.setParameter("domainId", modelDomainId);
        List<XmVersionBranchPO> branches = query.getResultList();
        for (XmVersionBranchPO branch : branches) {
            branch.setDomainId(null);
        }
        // The cleared domain ids of elements and branches are written before the domain entity
        // itself is removed.
        em.flush();

        // modelDomain may have been deleted before
        XmModelDomainPO entity = XmModelDomainPODao.INSTANCE.find(em, modelDomainId);
        if (entity != null) {
            em.remove(entity);
        }

        ExamLogger.syslogInfo(SyslogCode.DELETE_DOMAIN, "DELETE domain %d by %s", modelDomainId,
                UserUtil.getSyslog(authChange.getCurrentUser()));

        LOG.debug(LogCode.TIME, "leave deleteModelDomain()");
    }

    /**
     * Moves a package into a package.
     *
     * @param newParent The new parent package.
     * @param toMove    Ids of the packages which are to be moved.
     */
    public void moveDomains(IElementVersionPO newParent, Collection<Long> toMove) {
        // A parent that already belongs to a domain is refused, so domains never nest.
        if (newParent.getDomainId() != null) {
            String msg = "This element already belongs to a ModelDomain. Domains cannot be nested";
            throw new CheckFailedException(Checks.nonNullElse(newParent.getName(), "No Name"), msg);
        }
        VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
        VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
        // Change log entries are created for every version of every moved element before the
        // parent is changed.
        for (Long toMoveId : toMove) {
            List<XmElementVersionPO> versions = vea.getVersions(toMoveId);
            for (XmElementVersionPO version : versions) {
                createCLEForDomainMove(version, vpa);
            }
        }

        // The bulk update below runs against the database directly. The flush writes the new
        // change log entries first, and managed versions are not refreshed by the update.
        em.flush();
        Query query = em.createNamedQuery("XmElementVersionPO.setParentId");
        query.setParameter("parentId", IdUtilPO.asPO(newParent));
        // The parent id is set on all versions of all elements in toMove with one statement.
        query.setParameter("elementId", toMove);
        query.executeUpdate();
    }

    /**
     * Deletes a domain.
     *
     * @param modelDomainIds Id of the Domain.
     * @param vcApi          calling API context (release configurations...).
     */
    public void deleteModelDomains(Collection<Long> modelDomainIds, IVersionConfigAPI vcApi) {
        LOG.debug(LogCode.TIME, "enter deleteModelDomains(%s)", modelDomainIds);

        IModelElement modelElement = new ModelElement(sessionId);
        ParentHierarchy ph = new ParentHierarchy();
        modelElement.addParentHierarchy(modelDomainIds, ph, false);

        IAuthChange authChange = new AuthChange(sessionId, ph, vcApi);
        // The check covers all ids before any deletion, so one unmanageable domain stops the whole
        // call before anything is deleted.
        authChange.checkManagable(modelDomainIds);

        for (Long modelDomainId : modelDomainIds) {
            deleteModelDomain(modelDomainId, authChange);
        }

        LOG.debug(LogCode.TIME, "leave deleteModelDomains()");
    }

    /**
     * Store the ModelDomainRelation as picker specific relation.
     *
     * @param pickerId       VersionPicker Id where the relation is stored.
     * @param domRel         the relation which has to be picker specific and the
     *                       source and target for this relation.
     * @return the picker specific relation.
     */
    public XmModelDomainRelationPO createPickerSpecificDomRelation(long pickerId, XmModelDomainRelationPO domRel) {
        // create the id for find if the picker specific is already present
        IdVersionRelation id = domRel.getId();
        // A copy is made so the find below does not alter the id of the passed relation.
        IdVersionRelation newId = new IdVersionRelation(id);
        newId.setPickerId(pickerId);

        XmModelDomainRelationPO relPO = XmModelDomainRelationPODao.INSTANCE.find(em, newId);

        if (relPO != null) {
            return relPO;
        }

        // Detaching before the id change keeps the managed instance from having its identity
        // changed. The returned object is detached and carries the picker-specific id, so the
        // caller has to persist it. When an existing relation is returned at 342, domRel stays
        // untouched and managed.
        em.detach(domRel);
        domRel.setId(newId);

        return domRel;
    }

    /**
     * Saves several model domains into the database.
     *
     * @param domData     ModelDomainData instances holding all information needed
     *                    to generate the domains.
     * @param ph          ancors for right and optimistic lock check.
     * @param vcApi       API context (release configurations...).
     *
     * @return List holding the Elements corresponding to the generated model
     * domains.
     */
    public List<IElement> saveModelDomains(Collection<ModelDomainData> domData, ParentHierarchy ph, IVersionConfigAPI vcApi) {
        LOG.debug(LogCode.TIME, "enter saveModelDomains()");

        List<IElement> result = saveModelDomainsImpl(domData, ph, vcApi);

        LOG.debug(LogCode.TIME, "leave saveModelDomains()");
        return result;
    }

    /**
     * Variant of {@link #saveModelDomains} for the import process, flushing the
     * entity manager afterwards.
     */
    public List<IElement> saveModelDomainsOnImport(Collection<ModelDomainData> domData, ParentHierarchy ph, IVersionConfigAPI vcApi) {
        List<IElement> result = saveModelDomainsImpl(domData, ph, vcApi);
        // Unlike saveModelDomains, the import variant writes all pending changes before returning.
        em.flush();
        return result;
    }

    private List<IElement> saveModelDomainsImpl(Collection<ModelDomainData> domData, ParentHierarchy ph,
            IVersionConfigAPI vcApi) {
        Set<Long> writeIds = CollectionUtil.newSet(0);
        Set<Long> readIds = CollectionUtil.newSet(0);
        List<ModelDomainData> createModelDomains = CollectionUtil.newList(0);

        for (ModelDomainData mdData : domData) {
            final XmPackagePO packagePO = mdData.getPackagePO();
            ph.addElement(packagePO);
            // Creating a domain needs write rights on the parent of each new package and read
            // rights on each copy source.
            writeIds.add(packagePO.getParentId());
            createModelDomains.add(mdData);

            Long copyDependenciesFrom = mdData.getCopyDependenciesFrom();
            if (!IdUtil.isNull(copyDependenciesFrom)) {
                readIds.add(copyDependenciesFrom);
            }
        }
        // The hierarchy of all checked ids is loaded into ph before AuthChange is built on it.
        new ModelElement(sessionId).addParentHierarchy(CollectionUtil.unionSet(readIds, writeIds), ph, true);
        IAuthChange authChange = new AuthChange(sessionId, ph, vcApi);
        authChange.checkReadable(readIds);
        // The write check is made without soft lock.
        authChange.checkWritableWithoutSoftLock(writeIds);

        return createModelDomains(createModelDomains, authChange);
    }

    /**
     * Shared code of saveModelDomainsImpl.
     *
     * @param createModelDomains domains to be created.
     * @param authChange         for right check.
     * @return list of new elements.
     */
    private List<IElement> createModelDomains(List<ModelDomainData> createModelDomains, IAuthChange authChange) {
        List<IElement> result = CollectionUtil.newList(0);
        PickedElementPOModifier pem = new PickedElementPOModifier(sessionId);
        VersionPickerPOModifier vpm = new VersionPickerPOModifier(sessionId);
        String user = authChange.getCurrentUserFullName();

        for (ModelDomainData data : createModelDomains) {
            IElementVersionPO persisted = createDomain(data, authChange);
            result.add(new ElementImpl(persisted));

            // createDomain set the domain id at 132, so null here means the domain was not set up.
            Long domId = Checks.requireNonNull(persisted.getDomainId());
            int branchId = persisted.getId().getBranchId();
            // The new main branch gets a LATEST and a LATEST_PUBLISHED picker, and the package is
            // picked into both.
            XmVersionPickerPO l = vpm.createVersionPicker(domId, branchId, VersionPickerKind.LATEST, user);
            XmVersionPickerPO p = vpm.createVersionPicker(domId, branchId, VersionPickerKind.LATEST_PUBLISHED, user);
            pem.pickElement(persisted.getId(), l.getId());
            pem.pickElement(persisted.getId(), p.getId());
            // Only the LATEST picker is added to the caller context, so later steps in this call
            // resolve the new domain through it.
            VersionPicker vp = new VersionPicker(l.getId(), l.getTargetBranchId(), domId, l.getPickerKind(), false);
            CallerContext.addVersionPicker(vp);
            // Flushed before rights and relations so they see the persisted domain and pickers.
            flush(); // Domain creation inside one transaction
            createDomainRights(data, domId, authChange);
            createDomainRelations(data, domId, authChange);
        }

        return result;
    }

    /**
     * Creates all change log entries necessary to drag the element versions
     * into a new domain.
     *
     * @param version Source element version.
     * @param vpa     for accessing the version pickers.
     */
    private void createCLEForDomainMove(IElementVersionPO version, VersionPickerPOAccessor vpa) {
        IdObjBranchVersion id = version.getId();
        Collection<Long> pickerIds = vpa.getVersionPickersByElementVersionId(id);
        // A version that no picker contains gets no change log entry.
        if (pickerIds.isEmpty()) {
            return;
        }

        AuthAccess authAccess = new AuthAccess(sessionId);

        // One MODIFY entry is written per picker that contains the version.
        for (Long pickerId : pickerIds) {
            XmChangeLogEntryPO cle = new XmChangeLogEntryPO();
            Long cleId = IdGeneratorSharedUtil.generateNextId(sessionId, XmChangeLogEntryPO.class, em);
            cle.setId(IdUtil.asVAL(cleId));
            cle.setElementId(id.getElementId());
            cle.setBranchId(id.getBranchId());
            cle.setVersionId(id.getVersionId());
            cle.setCausingUser(authAccess.getCurrentUserFullName());
            cle.setStatus(XmProcessingState.NEW);
            cle.setChangeKind(XmChangeKind.MODIFY);
            cle.setTransactionTimestamp(transactionDate);

            ChangeLogEntrySO propSO = SOGetterSetter.getChangeLogEntryPropertiesSO(cle);
            propSO.setElementKind(version.getElementKind());
            propSO.setElementUUID(version.getUuid());
            propSO.setOriginalName(version.getName());
            propSO.setVersionPickerId(IdUtil.asXML(pickerId));
            // The entry records the parent id the version has before the move.
            propSO.setParentElementId(IdUtil.asXML(version.getParentId()));

            BitSet featureIdList = new BitSet();
            featureIdList.set(13); // 13 => Parent element id
            propSO.setChangedElementVersionFeatures(ChangedFeatures.getRelevantVersionFeaturesBitSet(featureIdList));

            SOGetterSetter.setChangeLogEntryPropertiesSO(cle, propSO);
            em.persist(cle);
            ExamLogger.syslogDebug(SyslogCode.EDIT_ELEMENT, "%s on %d by %s", XmChangeKind.MODIFY.getName(),
                    IdUtilPO.asPO(id), cle.getCausingUser());
        }
    }

    /**
     * Removes all relations corresponding to the passed Domain Id.
     *
     * @param domainId Id of the domain being removed.
     */
    private void removeDomainRelations(Long domainId) {
        Query query = em.createNamedQuery("XmElementRelationPO.notUsed.byDomainId");
        query.setParameter("domainId", domainId);
        List<XmElementRelationPO> relations = query.getResultList();
        // Domain-to-domain relations of the domain are removed together with the unused relations.
        query = em.createNamedQuery("XmElementRelationPO.domToDom.byDomainId");
        query.setParameter("domainId", domainId);
        relations.addAll(query.getResultList());

        // All relations of this relation kind pointing to the domain are removed as well.
        query = em.createNamedQuery("XmElementRelationPO.allToRel");
        query.setParameter("toId", domainId);
        query.setParameter("relationKind", Short.valueOf((short) 4));
        relations.addAll(query.getResultList());

        Set<IdObjBranchVersion> domRelFromIds = new HashSet<>();
        if (!relations.isEmpty()) {
            for (XmElementRelationPO relation : relations) {
                // The source versions of removed domain-to-domain relations are collected so their
                // remaining relations can be deleted natively afterwards.
                if (relation.getId().getRelationType() == RelationKind.DOMAIN_TO_DOMAIN) {
                    // collect old domain rels
                    domRelFromIds.add(IdUtilPO.fromAsVersion(relation));
                }
                em.remove(relation);
            }
        }

        removeDomain2DomainRelations(domRelFromIds);
    }

    /**
     * Deletes the domain-to-domain relations starting at the passed ids by a
     * native SQL statement with an enlarged IN clause parameter list.
     *
     * @param domRelFromIds Collection holding the ids of corresponding objects.
     */
    private void removeDomain2DomainRelations(Set<IdObjBranchVersion> domRelFromIds) {
        // An empty set issues no statement, which avoids an empty IN clause.
        if (domRelFromIds.isEmpty()) {
            return;
        }
        // The database kind of the session's model selects the SQL variant of the template.
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));

        String stmtTemplate = ENativeVersioningQueries.SQL_DEL_DOM2DOM_RELATIONS.get(dbKind);
        // The number of IN-clause entries is taken from the collection returned by enlarge, not
        // from domRelFromIds. Each entry binds three parameters, so an enlarged size of 16 gives
        // 48 placeholders.
        Collection<IdObjBranchVersion> enlarged = QueryUtil.enlarge(domRelFromIds, new int[] { 1, 4, 16, 64, 250, 1000 });
        String stmt = QueryUtil.addInClauseParameter(stmtTemplate, enlarged.size(), 3);

        ConnectionWrapper conn = new ConnectionWrapper(em);
        try (PreparedStatement ps = conn.prepareStatement(stmt)) {
            int position = 1;
            // The binding order of element id, then branch id, then version id, three per entry,
            // has to match the per-entry parameter count of 3 passed at 531. Changing one without
            // the other breaks the statement's parameter count.
            for (IdObjBranchVersion fromId : enlarged) {
                ps.setLong(position++, fromId.getElementId());
                ps.setInt(position++, fromId.getBranchId());
                ps.setInt(position++, fromId.getVersionId());
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            // SQLException is converted to the unchecked exception ConnectionWrapper provides.
            throw ConnectionWrapper.convertException(e);
        }
    }

    /**
     * Assigns the passed domain rights. If no user or group gets the ADMIN
     * right, the current user is assigned as admin.
     *
     * @param newDom     Instance of ModelDomainData corresponding to the new domain.
     * @param domId      Id of the specified Domain.
     * @param allMembers Members of the circles assigned to the domain.
     * @param auth       to create the rights.
     */
    private void assignDomainRights(ModelDomainData newDom, Long domId, Set<Integer> allMembers, IAuthChange auth) {
        ModelElement modelElement = new ModelElement(sessionId);
        boolean hasVisibleGroupOrCircle = false; // Check presence of Group or
                                                 // Circle
        boolean hasAdminUserOrGroup = false; // Check presence of User or Group
                                             // which prevents setting the
                                             // current user as Admin
        // AssignSubjectData = subjectID x Rights
        for (AssignSubjectData subjectData : newDom.getAssignSubjectData()) {
            Integer subjectId = subjectData.getSubjectId();
            checkSubjectIsMember(allMembers, subjectId, auth);

            boolean hasAdmin = false;
            boolean hasVisible = false;
            for (AuthRight right : subjectData.getRights()) {
                if (right == AuthRight.VISIBLE) {
                    hasVisible = true;
                } else if (right == AuthRight.ADMIN) {
                    hasAdmin = true;
                }
                auth.createElementRights(right, subjectId, domId);
            }
            // An admin also needs the VISIBLE right
            if (hasAdmin && !hasVisible) {
                auth.createElementRights(AuthRight.VISIBLE, subjectId, domId);
                hasVisible = true;
            }
            XmAuthUserGroupOrCirclePO subjectPO = auth.getAuthorized(subjectId);
            // Only users or user groups with ADMIN count here. An admin circle does not stop the
            // current user being made admin at 592.
            if (hasAdmin && (subjectPO.isUser() || subjectPO.isUserGroup())) {
                hasAdminUserOrGroup = true;
            }
            // Only groups or circles with VISIBLE count here, and a user alone does not satisfy
            // checkVisible.
            if (hasVisible && (subjectPO.isUserGroup() || subjectPO.isUserCircle())) {
                hasVisibleGroupOrCircle = true;
            }
        }
        // Runs after all rights of the loop were created. With no subjects at all, this always
        // throws.
        checkVisible(hasVisibleGroupOrCircle, domId, modelElement);
        assignCurrentUserAsAdmin(hasAdminUserOrGroup, domId, auth);
    }

    private static void checkSubjectIsMember(Set<Integer> allMembers, Integer subjectId, IAuthChange auth) throws IllegalParameterException {
        // A subject can only get rights if it is a member of one of the circles given for the
        // domain. With no circle ids, allMembers is empty and every subject is rejected.
        if (!allMembers.contains(subjectId)) {
            XmAuthUserGroupOrCirclePO subjectPO = auth.getAuthorized(subjectId);
            String msg = "The subject " + UserUtil.getFullName(subjectPO) + " is not part of an assigned circle";
            throw new IllegalParameterException(RejectedOperation.CREATE, msg);
        }
    }

    private static void checkVisible(boolean hasVisibleGroupOrCircle, Long domId, ModelElement modelElement) {
        if (!hasVisibleGroupOrCircle) {
            String fullname = modelElement.getFullname(domId, new FullnameStringBuilder());
            String msg = "The Model Domain must have at least one Group or Circle with right VIEW";
            throw new OperationNotPossibleException(RejectedOperation.CREATE, fullname, msg);
        }
    }

    /**
     * If as a result of the upper call, the current user hasn't admin rights,
     * this rights have to be assigned to him.
     *
     * @param hasAdminUserOrGroup is group or user with admin rights.
     * @param domId               ModelDomain Id.
     * @param auth                to create the rights.
     */
    private static void assignCurrentUserAsAdmin(boolean hasAdminUserOrGroup, Long domId, IAuthChange auth) {
        // The current user gets VISIBLE, ADMIN, READABLE and WRITABLE on the domain only when no
        // user or group was given ADMIN.
        if (!hasAdminUserOrGroup) { // View/Read/Write added as well
            Integer currentUserId = IdUtilAuthPO.asPO(auth.getCurrentUser());
            auth.createElementRights(AuthRight.VISIBLE, currentUserId, domId);
            auth.createElementRights(AuthRight.ADMIN, currentUserId, domId);
            auth.createElementRights(AuthRight.READABLE, currentUserId, domId);
            auth.createElementRights(AuthRight.WRITABLE, currentUserId, domId);
        }
    }

    /**
     * Sets the circles necessary for domain creation and checks integrity.
     *
     * @param newModelDomain Specification of CreateModelDomains.
     * @param domainId       Id of newly created domain.
     * @param allMembers     added.
     * @param authChange     to check for the circle rights.
     */
    private static void setDomainCircles(ModelDomainData newModelDomain, Long domainId, Set<Integer> allMembers,
            IAuthChange authChange) {
        for (Integer circleId : newModelDomain.getCircleIds()) {
            XmAuthUserGroupOrCirclePO subjectPO = authChange.getAuthorized(circleId);
            // Each id must denote a circle. Circles earlier in the list have already been related
            // to the domain when a later one fails.
            if (!subjectPO.isUserCircle()) {
                String msg = "The associated circle is not a circle";
                throw new IllegalParameterException(RejectedOperation.CREATE, msg, subjectPO.getName());
            }
            allMembers.addAll(authChange.findMembers(circleId));
            authChange.createCircleDomainRel(domainId, circleId);
        }
    }

    /**
     * Copies the domain-to-domain relations from a ModelDomain into the other
     * ModelDomain. The copied ends of the relations are added to the other
     * list.
     *
     * @param mdData       Specification of CreateModelDomains.
     * @param me           Model Element Accessor.
     * @param toIds        Collection holding the ends of the relations.
     */
    private static void copyModelDomainRelations(ModelDomainData mdData, Set<Long> toIds, ModelElement me) {
        Long otherId = mdData.getCopyDependenciesFrom();
        if (IdUtil.isNull(otherId)) {
            return;
        }
        XmElementVersionPO other = me.getElementVersionPOById(otherId);
        ElementKind otherType = other.getElementKind();
        // The copy source must have the same element kind as the new package, otherwise no
        // relations are copied and creation is refused.
        if (!mdData.getPackagePO().getElementKind().equals(otherType)) {
            String fn = me.getFullname(otherId, new FullnameStringBuilder());
            throw new ElementKindMismatchException(fn, otherType, mdData.getPackagePO().getElementKind().getSingleton());
        }

        List<XmElementRelationPO> rels = me.findRelation(otherId, (Collection<Long>) null, RelationKind.DOMAIN_TO_DOMAIN);
        // Targets are added to a set, so a target given both here and in getDependenciesTo yields
        // one relation.
        toIds.addAll(IdUtilPO.toAsPOSet1(rels));
    }

    private void createDomainPO(Long id) {
        XmModelDomainPO modelDomainPO = new XmModelDomainPO();
        // The domain PO takes the package id given at 129.
        modelDomainPO.setId(IdUtil.asVAL(id));
        em.persist(modelDomainPO);
    }
}
