package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifyBlobData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.INamesFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.GroovyRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.convert.AbstractConverter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters.AbstractCopyAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters.CopyAdapterFactory;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters.ElementVersionAdapter;
import de.vw.exam.server.bo.modelling.modelapi.util.OperationConverterUtil;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.core.idgenerator.RandomIDGenerator;
import de.vw.exam.server.data.design.compare.CompareByOrdinal;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.fullname.FullnameUtil;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IdGeneratorPoolConfig;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.LoadElementVersion;
import de.vw.exam.server.data.design.po.MapElementKindToPODao;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractTestCasePO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.server.shared.common.JobCanceledException;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.exception.IllegalParameterException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.common.constants.EnquiryIds;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import javax.persistence.EntityManager;

import org.hibernate.Hibernate;

/**
 * Backend Object implementing the recursive copying of PO elements.
 * <p>
 * The logic is fairly complex. We try to resolve relations internally in the copied tree, within the elements which varies to group elements, to
 * TestCampaigns and to complex structuring relations like LC1, LC2.1, LC2.2
 */
public class POCopier implements INamesFetcher {

    /** Session ID used for ID generation */
    private final String sessionID;
    /** My model element instance to which I access */
    private final ModelElement me;
    /** Stereotype ID  --> Names of TagDefinitions */
    private final Map<Long, Set<String>> stereotypeId2TagDefNames = new HashMap<>();
    /** Dimension ID  --> Names of Values */
    private final Map<Long, Set<String>> dimensionId2ValueNames = new HashMap<>();
    /** Names of Shortnames */
    private Set<String> shortnameNames;
    /** Resulting context*/
    private final SaveContext ctx;
    /** The progress monitor which is called back from here */
    private final IJobProgressMonitor monitor;
    /** The authorization object for getting parent hierarchy prior to creating the copy */
    private final AuthAccess auth;
    /** The copy delete kind, used to decide if we move and to determine the names of siblings */
    private final CopyDeleteKind copyDeleteKind;
    private static final int MAX_ELEMENTS = 10000;
    
    /** original element id to copied PO */
    private final Map<Long, IElementVersionPO> originalIdsToCopyPOs = new HashMap<>(1000);
    /** original element UUID to copied PO */
    private final Map<String, IElementVersionPO> originalUUIDsToCopyPOs = new HashMap<>(1000);
    /** copy element id to copied PO */
    private final Map<Long, IElementVersionPO> copyIdsToCopyPOs = new HashMap<>(1000);
    /** copy id to original id */
    private final Map<Long, Long> copyIdsToOriginalIds = new HashMap<>(1000);
    /** copy id to original id of its grouping element */
    private final Map<Long, Long> copyIdsToGroupIds = new LinkedHashMap<>(1000);
    /** id of a copied parent to its copied children, for calculating new names */
    private final Map<Long, List<IElementVersionPO>> parentId2Children = new HashMap<>(1000);
    /** parent id to names of children all package elements explicitly contain the names */
    private final Map<Long, Set<String>> parentId2ChildNames = new HashMap<>(1);

    /**
     * Create a copier instance based on a session
     * @param sessionId Session-ID
     * @param modelElement My model element instance to which I access
     * @param authAccess The authorization object for getting parent hierarchy prior to copying
     * @param ctx The save context needed for registering changes to the model
     * @param copyDeleteKind The copy delete kind, used to decide if we move and to determine the names of siblings
     * @param monitor The progress monitor which is called back from here
     */
    public POCopier(String sessionId, ModelElement modelElement, AuthAccess authAccess, SaveContext ctx, CopyDeleteKind copyDeleteKind, IJobProgressMonitor monitor) {
        this.sessionID = sessionId;
        this.me = modelElement;
        this.ctx = ctx;
        this.monitor = monitor;
        this.auth = authAccess;
        this.copyDeleteKind = copyDeleteKind;
    }

    /**
     * Copy Elements into a new parent
     * @param elementToCopyIds IDs of to-be-copied elements
     * @param newParentId ID of the parent that gets the new children
     */
    public void copyElementsTo(Collection<Long> elementToCopyIds, Long newParentId) {
        checkCanceled();

        Set<Long> ids = CollectionUtil.addition(elementToCopyIds, newParentId);
        // The new parent is loaded in the same call as the elements, with access checks off.
        Map<Long, IElement> elementsLoaded = me.getElementById(ids, null, /* checkAccess */ false);
        IElement newParent = elementsLoaded.get(newParentId);

        // the copies are placed in the domain of the new parent
        Long domainId = newParent.getDomainId();

        List<XmElementVersionPO> elementsToCopyList = new ArrayList<>(elementsLoaded.size());
        for (Long id : elementToCopyIds) {
            IElement elem = elementsLoaded.get(id);
            // Elements without a version are skipped without notice.
            if (elem.hasVersion()) {
                elementsToCopyList.add(elem.getVersion());
            }
        }
        VersionPicker versionPicker = CallerContext.getVersionPickerForDomain(domainId);
        copyElementsRecursively(elementsToCopyList, newParentId, domainId, versionPicker.getTargetBranchId(), /* isTopLevel */ true);

        checkCanceled();
        handleInternalTestCampaigns();

        // find relations
        monitor.beginTask("Redirect relations");
        
        // This must run after the whole tree is copied, because a relation created for one copy
        // can point at an element whose copy is only made later in the recursion; targets that
        // were not copied stay on the original elements.
        bendRelations(originalIdsToCopyPOs, ctx.getUnmodifiableNewRelations());
        monitor.worked(1);
        checkCanceled();
        
        ElementVersionAdapter versionAdapter = CopyAdapterFactory.getElementVersionAdapter(me, auth);
        
        // Every copy gets its version and detail references redirected from originals to copies.
        for (Entry<Long, IElementVersionPO> entry : originalIdsToCopyPOs.entrySet()) {
            Long originalId = entry.getKey();
            IElementVersionPO element = entry.getValue();
            monitor.beginTask("Refactor " + element.getName());
            IFullNameFetcher fullName = new FullNameModelElementFetcher(me, originalId);
            // bendReferences
            versionAdapter.bendReferences(fullName, element, originalIdsToCopyPOs, originalUUIDsToCopyPOs);
            AbstractCopyAdapter detailAdapter = CopyAdapterFactory.getDetailAdapter(me, auth, element);
            detailAdapter.bendReferences(fullName, element, originalIdsToCopyPOs, originalUUIDsToCopyPOs);
            monitor.worked(1);
        }
        checkCanceled();

        // set unique name (children with the same generic parent need unique names)
        setUniqueNamesAndOrdinals(elementToCopyIds, newParentId);
        
        checkCanceled();
        
        // Only a move redirects relations coming from elements outside the copied tree.
        if (CopyDeleteKind.isMove(copyDeleteKind)) {
            refactorInRef();
        }
    }

    /**
     * Handle all the copied test campaigns, make them not executable by resetting the TestSuiteConfigIds and warn the user once
     * if any suite had such an ID.
     */
    private void handleInternalTestCampaigns() {
        List<IElementVersionPO> elemVerPOs = CollectionUtil.newList(0);
        for (IElementVersionPO elem : ctx.getUnmodifiableNewElements()) {
            if (elem instanceof XmTestCampaignPO) {
                elemVerPOs.add(elem);
            }
        }
        boolean movePromptExecuted = false;
        if (elemVerPOs.size() > 0) {
            for (IElementVersionPO elemVerPO : elemVerPOs) {
                IFullNameFetcher fullName = new FullNameModelElementFetcher(me, elemVerPO);
                TPTestCampaignSO campSO = SOGetterSetter.getTestCampaignSO(fullName, (XmElementDetailPO) elemVerPO);
                for (TPTestSuiteSO suiteSO : campSO.getSuites()) {
                    // The user is warned at most once per copy run, and only when a suite actually
                    // had a config ID.
                    if (movePromptExecuted == false && suiteSO.getSuiteConfigId().length() > 0) {
                        monitor.askUser(EnquiryIds.COPY_CAMPAIGN_WARNING);
                        movePromptExecuted = true;
                    }
                    // set the SuiteConfigId to the empty string
                    suiteSO.setSuiteConfigId("");
                }
                SOGetterSetter.setTestCampaignSO(fullName, (XmElementDetailPO) elemVerPO, campSO);
            }
        }
    }

    private void refactorInRef() {
        Set<Long> toIds = originalIdsToCopyPOs.keySet();
        // NULLID_PO as the source finds relations from any element into the originals.
        List<XmElementRelationPO> relations = me.findRelation(IdUtil.NULLID_PO, toIds, (RelationKind) null);
        
        // filter out internal relations (relations between copied elements)
        Iterator<XmElementRelationPO> relIt = relations.iterator();
        // Relations from elements that were copied too have already been reproduced from the copy,
        // so they are dropped here.
        while (relIt.hasNext()) {
            XmElementRelationPO rel = relIt.next();
            Long fromId = IdUtilPO.fromAsPO(rel);
            if (originalIdsToCopyPOs.get(fromId) != null) {
                relIt.remove();
            }
        }
        
        Set<Long> fromIds = IdUtilPO.fromIdAsPOSet1(relations);
        // Parent hierarchies are needed before the writability check below.
        me.addParentHierarchy(fromIds,  auth.getParentHierarchy(), true);
        
        // remove no-writable sources of relations
        Set<Long> nonWritable = auth.isWritable(fromIds);
        // Relations whose source is not writable are left untouched and keep pointing at the
        // original.
        if (!nonWritable.isEmpty()) {
            Iterator<XmElementRelationPO> it = relations.iterator();
            while (it.hasNext()) {
                XmElementRelationPO rel = it.next();
                if (nonWritable.contains(rel.getId().getFromElementId())) {
                    it.remove();
                }
            }
        }
        
        // separate the real relations from the others
        List<XmElementRelationPO> realRelations = new ArrayList<>();
        // Real relations are deleted and recreated with the copy as target; the remaining
        // relations stay in the list and their sources get their references bent below.
        Iterator<XmElementRelationPO> it = relations.iterator();
        while (it.hasNext()) {
            XmElementRelationPO rel = it.next();
            if (RelationKindUtil.REAL_RELATIONS.contains(rel.getId().getRelationType())) {
                realRelations.add(rel);
                it.remove();
            }
        }
        ctx.addRelationsToDelete(realRelations);

        
        // put the same new relations back to the new copy
        for (XmElementRelationPO rel : realRelations) {
            IElementVersionPO copy = originalIdsToCopyPOs.get(IdUtilPO.toAsPO(rel));
            if (copy != null) {
                RelationKind relType = rel.getId().getRelationType();
                IdObjBranchVersion id = IdUtilPO.fromAsVersion(rel);
                XmElementRelationPO newRel = StructureUtil.createRelation(id, relType, IdUtilPO.asPO(copy));
                ctx.addNewRelation(newRel);
            }
        }
        Set<IdObjBranchVersion> elementIds = IdUtilPO.fromIdAsVersionSet1(relations);
        Map<Long, IElement> elements = me.getElementsByIdBranchVersion(elementIds, null, /* checkAccess */ true);
        
        ElementVersionAdapter va = CopyAdapterFactory.getElementVersionAdapter(me, auth);

        // now we iterate through all referencing elements
        PreparePOModification.prepareElement(sessionID, elements.values());
        for (Entry<Long, IElement> entry : elements.entrySet()) {
            Long originalId = entry.getKey();
            IElement element = entry.getValue();
            IFullNameFetcher fn = new FullNameModelElementFetcher(me, originalId);
            if (element.hasVersion()) {
                va.bendReferences(fn, element.getVersion(), originalIdsToCopyPOs, originalUUIDsToCopyPOs);
            }
            // The detail is registered as modified when it exists, otherwise the version.
            if (element.hasVersionDetail()) {
                AbstractCopyAdapter da = CopyAdapterFactory.getDetailAdapter(me, auth, element.getDetail());
                da.bendReferences(fn, element.getDetail(), originalIdsToCopyPOs, originalUUIDsToCopyPOs);
                ctx.addModifyElement(element.getDetail());
            } else if (element.hasVersion()) {
                ctx.addModifyElement(element.getVersion());
            }
        }
    }

    /**
     * Copy the data of the passed versions recursively including all their children.
     * <p>
     * The result are sets of copied POs, new relations in the Save context (the original relations) and registered IElementDetailPOinstances in the save
     * context.
     * </p>
     *
     * @param elementsToCopy elements to copy
     * @param newParentId ID of the parent that gets the new children.
     * @param domainId ID of the domain (may be <code>null</code> if no domain) that is used for the copy
     * @param branchId ID of the branch that is used for the copy
     * @param isTopLevel <code>true</code> if the passed elements are all at the same level, so that we may calculate orderings
     * @return map of original IDs to copied POs
     */
    public Map<Long, IElementVersionPO> copyElementsRecursively(Collection<XmElementVersionPO> elementsToCopy, Long newParentId, Long domainId, int branchId, boolean isTopLevel) {
        // Top-level copies are appended behind the existing ordered siblings: with existing
        // ordinals 100 and 300 the copies get 400, 500 and so on; with no such siblings the first
        // copy gets 100.
        int maxOrdinalUsed = 0;
        if (isTopLevel) {
            // calculate the maximal ordinal used (only needed on top level)
            Set<ElementKind> withOrdinal = ElementKindUtil.ELEMENT_ORDERED_BY_ORDINAL;
            Map<Long, XmElementDetailPO> existing = me.findElementDetailPOChildren(newParentId, withOrdinal);
            if (!existing.isEmpty()) {
                maxOrdinalUsed = Integer.MIN_VALUE;
            }
            for (XmElementDetailPO child : existing.values()) {
                if (!(child instanceof IOrderedByOrdinal)) {
                    continue;
                }
                int ordinal = ((IOrderedByOrdinal)child).getOrdinal();
                if (maxOrdinalUsed < ordinal) {
                    maxOrdinalUsed = ordinal;
                }
            }
            // all package elements explicitly contain the names
            Set<String> names = me.getNamesOfSiblings(newParentId, null, null, null);
            // Seeds the names of the existing children of the new parent, which getNamesOfSiblings
            // returns so top-level copies get names that are free among them.
            parentId2ChildNames.put(newParentId, names);
        }

        int size = elementsToCopy.size();

        for (XmElementVersionPO elementToCopy : elementsToCopy) {
            // The check runs before each copy and rejects the whole operation once more than
            // MAX_ELEMENTS copies exist in this run.
            if (originalIdsToCopyPOs.size() > MAX_ELEMENTS) {
                throw new IllegalParameterException(RejectedOperation.COPY, "Cannot copy more than " + MAX_ELEMENTS + " elements", String.valueOf(MAX_ELEMENTS));
            }

            Long elementToCopyId = IdUtilPO.asPO(elementToCopy);
            // The lookup is by copy id, so it hits only when this id already belongs to a copy;
            // with UUID_MOVE the copy id equals the original id, so an element moved earlier in
            // this run is not moved twice.
            if (copyIdsToOriginalIds.get(elementToCopyId) != null) {
                continue; // Was already copied (due to a hierarchy determined before)
            }
            IElementVersionPO element = me.getElementVersionPOById(elementToCopyId);

            monitor.beginTask("Copy " + element.getName());
            // Operation conversion is only checked for top-level copies, since only they change
            // parent kind.
            IElementVersionPO copy = createCopy(element, newParentId, domainId, branchId, isTopLevel);
            if (isTopLevel) {
                if (copy instanceof IOrderedByOrdinal) {
                    // on the top level put the newly anchored ones elements behind the previous ones.
                    maxOrdinalUsed += 100;
                    ((IOrderedByOrdinal)copy).setOrdinal(maxOrdinalUsed);
                }
            } else {
                // Below the top level no ordinals are set here; the copied children are only
                // collected per parent. Their ordinals are reassigned in setUniqueNamesAndOrdinals().
                List<IElementVersionPO> list = CollectionUtil.getList(parentId2Children, newParentId, size);
                list.add(copy);
            }
            monitor.worked(1);

            // Go down the hierarchy to copy further elements
            List<IElement> children = me.findElementVersionPOChildrenSorted(elementToCopyId, /* filterRealParent */false);
            List<Long> childrenIds = IdUtilElement.asPOList0(children);
            // add parent hierarchies for authorization checks
            me.addParentHierarchy(childrenIds, auth.getParentHierarchy(), true);
            // Throws if any child is not readable, which aborts the whole copy instead of leaving
            // a partial subtree.
            auth.checkReadable(childrenIds);
            Long copyId = IdUtilPO.asPO(copy);
            
            List<XmElementVersionPO> elementVersions = new ArrayList<>(children.size());
            for (IElement el : children) {
                elementVersions.add(el.getVersion());
            }
            
            // The copy id is passed as the parent, so the children are attached to the copy rather
            // than to the original.
            copyElementsRecursively(elementVersions, copyId, domainId, branchId, /* isTopLevel */ false);
        }
        return originalIdsToCopyPOs;
    }

    /**
     * Bend the relations to the already created new copies.
     *
     * @param originalIdToCopyPO POs of copies
     * @param relationsToCreate relationsToCreate
     */
    public void bendRelations(Map<Long, IElementVersionPO> originalIdToCopyPO, Collection<XmElementRelationPO> relationsToCreate) {
        // Updating to relationTo Ids for relations of children that were copied already before the parent was created
        Set<Long> originalRelationTos = new HashSet<>();
        // The relation objects are modified in place.
        for (XmElementRelationPO relation : relationsToCreate) {
            Long toElementId = IdUtilPO.toAsPO(relation);
            IElementVersionPO copy = originalIdToCopyPO.get(toElementId);
            if (copy != null) {
                //bend to copy element id
                relation.getId().setToElementId(IdUtilPO.asVAL(copy));
            } else {
                originalRelationTos.add(toElementId);
            }
        }
        // Targets that were not copied must be visible to the caller; the check throws otherwise.
        me.addParentHierarchy(originalRelationTos, auth.getParentHierarchy(), true);
        auth.checkVisible(originalRelationTos);
    }

    /**
     * Set unique names for the copies and renumber the ordinals of the copied children below the top level.
     * @param elementToCopyIds IDs of to-be-copied elements
     * @param newParentId ID of the parent that gets the new children
     */
    public void setUniqueNamesAndOrdinals(Collection<Long> elementToCopyIds, Long newParentId) {
        // Recalculating names in case of duplicate names
        for (Long originalId : elementToCopyIds) {
            IElementVersionPO copyPO = originalIdsToCopyPOs.get(originalId);
            if (copyPO != null) {
                setUniqueName(originalId, copyPO);
            }
        }

        // recalculating names for copies whose grouping element was not copied along
        for (Entry<Long, Long> entry : copyIdsToGroupIds.entrySet()) {
            Long copyId = entry.getKey();
            Long originalGroupingId = entry.getValue();
            IElementVersionPO copyPO = copyIdsToCopyPOs.get(copyId);
            Long copyParentId = copyPO.getParentId();
            boolean isTopLevel = Objects.equals(newParentId, copyParentId);
            
            IElementVersionPO copyGroupingPO = originalIdsToCopyPOs.get(originalGroupingId);
            if (!isTopLevel && copyGroupingPO == null) {
                Long originalId = copyIdsToOriginalIds.get(copyId);
                setUniqueName(originalId, copyPO);
            }
        }

        // Adapting scripts and assigning new ordinals to the copied IOrderedByOrdinal instances below the top level
        Map<Long, List<IOrderedByOrdinal>> ordinalSiblings = new HashMap<>(originalIdsToCopyPOs.size() / 4);
        // Script content is adapted after all names are final, because the script name and the
        // fullname of its package go into the content.
        for (IElementVersionPO copyPO : originalIdsToCopyPOs.values()) {
            if (ElementKind.SCRIPT.equals(copyPO.getElementKind())) {
                setNewScriptName(copyPO);
            }
            
            if (!(copyPO instanceof IOrderedByOrdinal)) {
                continue;
            }
            
            Long parentId = copyPO.getParentId();
            // Top-level copies keep the ordinals set in copyElementsRecursively.
            if (Objects.equals(parentId,  newParentId)) {
                continue;
            }
            List<IOrderedByOrdinal> list = CollectionUtil.getList(ordinalSiblings, parentId, 4);
            list.add((IOrderedByOrdinal)copyPO);
        }
        
        // Each group of siblings is sorted by current ordinal and renumbered in steps of 100 from
        // 0, keeping their order: ordinals 5, 17, 40 become 0, 100, 200.
        for (List<IOrderedByOrdinal> list : ordinalSiblings.values()) {
            Collections.sort(list, CompareByOrdinal.INSTANCE);
            int ordinal = 0;
            for (IOrderedByOrdinal element : list) {
                element.setOrdinal(ordinal);
                ordinal += 100;
            }
        }
    }

    /**
     * Create the copy of a single element and register it in the save context.
     * @param originalElement original element that should be copied
     * @param newParentId ID of the parent, which gets the new child
     * @param domainId ID of the domain (may be <code>null</code> if no domain) that is used for the copy
     * @param branchId ID of the branch that is used for the copy
     * @param checkForConvert <code>true</code> if a check for converting should be made.
     * @return the new element
     */
    private IElementVersionPO createCopy(IElementVersionPO originalElement, Long newParentId, Long domainId, int branchId, boolean checkForConvert) {
        IElementVersionPO element = originalElement;
        ElementKind kind = element.getElementKind();

        // Rejected before anything is loaded or detached.
        checkCopyAllowed(originalElement, domainId);

        Long originalId = IdUtilPO.asPO(element);

        // load the detail for kinds that have one
        if (MapElementKindToPODao.hasDetail(kind)) {
            element = me.getElementDetailPOById(originalId, kind);
        }
        XmElementPO elmt = element.getElement();
        EntityManager em = ExamEntityManagerProvider.getInstance(sessionID).getCurrentEntityManager();
        // Detaching before any id is changed keeps the originals out of the persistence context,
        // so the new ids, parent and domain set below are not written back to the original rows;
        // the modified objects are registered as new elements instead.
        if (element instanceof XmElementDetailPO) {
            XmElementVersionPO elementVersion = ((XmElementDetailPO) element).getElementVersion();
            em.detach(elementVersion);
        }

        em.detach(element);
        em.detach(elmt);

        // initialize for lazy loading (e.g. of XmSharedReadonlyBlobPO)
        initialize(element);

        // Read before the UUID is replaced so originalUUIDsToCopyPOs can map from the original.
        String originalUUID = element.getUuid();
        short elmtLockv = 0;

        Long copyId;
        String newUuid;
        // Only UUID_MOVE keeps the original id, UUID and XmElementPO lock version; every other
        // kind gets a fresh id from the ID_ELEMENT pool and a random UUID.
        if (CopyDeleteKind.UUID_MOVE.equals(copyDeleteKind)) { // do not generate a new IDs, we will just reuse the existing ones
            copyId = originalId;
            newUuid = originalUUID;
            elmtLockv = elmt.getLockv();
        } else { // a new copy with new Ids
            copyId = IdGeneratorSharedUtil.generateNextId(sessionID, IdGeneratorPoolConfig.ID_ELEMENT, em);
            newUuid = RandomIDGenerator.get().randomUUID(); // Generate new UUID for the new element
        }
        IdObjBranchVersion newId = LoadElementVersion.get().createNewId(copyId, branchId);


        if (element instanceof XmElementDetailPO) {
            XmElementDetailPO elementDetail = (XmElementDetailPO) element;
            XmElementVersionPO elementVersion = elementDetail.getElementVersion();
            elementVersion.setId(newId);
            elementDetail.setLockv2((short)0);
        }

        
        element.setId(newId);
        element.setLockv((short) 0);
        element.setParentId(newParentId);

        elmt.setId(copyId);
        elmt.setLockv(elmtLockv);
        elmt.setUuid(newUuid);
        elmt.setDomainId(domainId);
        
        if (kind == ElementKind.STEREOTYPE) {
            ctx.setRelaxedIconForeignKeyConstraint();
        }
        if (ElementKindUtil.MODEL_DOMAINS.contains(kind)) {
            // a subdomain is a package
            element.setElementKind(ElementKind.PACKAGE);
        }
        // Keeps the kind of the XmElementPO in line with the version's kind.
        elmt.setElementKind(element.getElementKind());

        // SyncIds are cleared for every kind except TSS_MOVE.
        if (copyDeleteKind != CopyDeleteKind.TSS_MOVE) {
            // delete SyncId except for TSS moves
            if (element instanceof XmPackagePO) {
                ((XmPackagePO)element).setSyncId(null);
            } else if (element instanceof XmAbstractTestCasePO) {
                XmAbstractTestCasePO testCase = (XmAbstractTestCasePO) element;
                String syncId = testCase.getSyncId();
                if (syncId != null) {
                    // A SyncId containing "@" counts as global and is kept; a local one is
                    // cleared.
                    boolean isGlobal = syncId.contains("@");
                    // a global SyncId is kept
                    if (!isGlobal) {
                        testCase.setSyncId(null);
                    }
                }
                testCase.setExternalBaselineId(null);
                // A TestCase ID containing "@" counts as global and is kept; any other, including
                // null, is set to the element's UUID.
                if (testCase.getTestCaseId() == null || !testCase.getTestCaseId().contains("@")) {
                    // do not overwrite a global TestCase ID
                    testCase.setTestCaseId(testCase.getUuid());
                }
            }
        }


        if (checkForConvert && ElementKindUtil.ELEMENT_OPERATION_PERSISTENT.contains(kind)) {
            IElementVersionPO newParent  = me.getElementVersionPOById(newParentId);
            ElementKind parentKind = newParent.getElementKind();
            // From here on the converted PO replaces the copy in every map and in the save
            // context.
            element = convertOperation((XmElementDetailPO)element, parentKind);
        }
        // Copy the relations of the original element to the new element
        Set<RelationKind> relKinds = RelationKindUtil.REAL_ELEMENT_RELATIONS;
        // Outgoing real relations of the original are reused for the copy: only the from side is
        // rewritten to the copy id here, while the to side still names the original element until
        // bendRelations redirects it once all copies exist.
        List<XmElementRelationPO> relations = me.findRelation(originalId, IdUtil.NULLID_PO, relKinds);
        for (XmElementRelationPO relation : relations) {
            em.detach(relation);
            IdRelation relId = relation.getId();
            relId.setFromElementId(newId.getElementId());
            relId.setFromBranchId(newId.getBranchId());
            relId.setFromVersionId(newId.getVersionId());
            
            // A name-blocking relation marks the grouping element the copy's name must be unique
            // within; if several exist, the last one seen is kept.
            if (RelationKindUtil.NAME_BLOCKING_RELATIONS.contains(relId.getRelationType())) {
                // remember the grouping element the copy is related to
                Long toId = IdUtilPO.toAsPO(relId);
                copyIdsToGroupIds.put(copyId, toId);
            }
            ctx.addNewRelation(relation);
        }
        
        originalIdsToCopyPOs.put(originalId, element);
        originalUUIDsToCopyPOs.put(originalUUID, element);
        copyIdsToCopyPOs.put(copyId, element);
        copyIdsToOriginalIds.put(copyId, originalId);
        // Under UUID_MOVE the existing XmElementPO row is reused, matching the reused id, UUID and
        // lock version above.
        if (!CopyDeleteKind.UUID_MOVE.equals(copyDeleteKind)) {
            ctx.addNewElement(element);
        } else {
            ctx.addNewElementReusingXmElementPO(element);
        }

        return element;
    }

    /**
     * Check if a copy of the element is possible
     * @param originalElement element that should be copied
     * @param targetDomainId ID of the target domain, if to-be-copied element is part of the tree (and no domain-root).
     * @throws IllegalParameterException if the element cannot be copied
     */
    private static void checkCopyAllowed(IElementVersionPO originalElement, Long targetDomainId) {
        ElementKind kind = originalElement.getElementKind();

        // ModelDomains are never copied, whatever the target.
        if (ElementKindUtil.MODEL_DOMAINS.contains(kind)) {
            throw new IllegalParameterException(RejectedOperation.COPY, "ModelDomains cannot be copied", originalElement.getName());
        }

        // A null target domain is only allowed for kinds listed as living outside model domains.
        if (targetDomainId == null && !ElementKindUtil.ELEMENT_OUTSIDE_MODELDOMAINS.contains(kind)) {
            throw new IllegalParameterException(RejectedOperation.COPY, "Cannot create " + kind.getName() + " outside of ModelDomain", originalElement.getName());
        }

    }

    private IElementVersionPO convertOperation(XmElementDetailPO op, ElementKind parentKind) {
        ElementKind operationKind = op.getElementKind();
        FullNameModelElementFetcher fn = new FullNameModelElementFetcher(me, op.getParentId(), op.getName());

        IElementVersionPO converted = null;

        // A declaration placed under an implementation class becomes an operation, an
        // implementation placed under an interface becomes a declaration; every other combination
        // is returned unchanged.
        if (ElementKind.OPERATION_DECLARATION == operationKind && ElementKind.IMPLEMENTATION_CLASS == parentKind) {
            converted = OperationConverterUtil.convertToOperation((XmOperationDeclarationPO) op, fn);
            return converted;
        } else if (ElementKind.OPERATION_IMPLEMENTATION == operationKind && ElementKind.INTERFACE == parentKind) {
            converted = OperationConverterUtil.convertToOperationDeclaration((XmOperationPO) op, fn);
            // stereotype cleanup
            Set<ElementKind> stereo = ElementKind.STEREOTYPE.getSingleton();
            Collection<IdObjBranchVersion> ids = me.findAllElementIDsByKind(stereo);
            Map<Long, IElement> elements = me.getElementsByIdBranchVersion(ids, stereo, /* checkAccess */ true);
            TagAssignmentsSO tagAssignmentsSO = SOGetterSetter.getTagAssignmentsSO(fn, converted);
            boolean modified = AbstractConverter.deleteNotApplicableStereotypes(converted, tagAssignmentsSO, elements);
            if (modified) {
                SOGetterSetter.setTagAssignmentSO(fn, converted, tagAssignmentsSO);
            }

            return converted;
        } else {
            return op;
        }
    }

    /**
     * Set the new name of the copied element; for legacy main flows the compositions below are renamed accordingly.
     * @param originalPOId old id in tree that wants to be copied
     * @param po copied new PO
     */
    private void setUniqueName(Long originalPOId, IElementVersionPO po) {
        String wantedName = po.getName();

        // This copier is passed as the names fetcher so names of copies not yet saved count as
        // taken.
        String uniqueName = ModelElementImpl.calculateFreeName(originalPOId, po, wantedName, /* isValue */ false, me, this, CopyDeleteKind.isMove(copyDeleteKind));
        if (Objects.equals(uniqueName, wantedName)) {
            return;
        }
        
        po.setName(uniqueName);

        // The test compositions directly below a renamed legacy main flow follow its name, e.g.
        // "Flow_1" gives "Flow_1_COMP"; a global name with "@" on the flow or the composition is
        // left as it is.
        if (ElementKindUtil.LEGACY_MAIN_FLOW_KINDS.contains(po.getElementKind())) {
            if (uniqueName.indexOf('@') >= 0) {
                return; // we don't need to adapt sub-names for a global name
            }
            // the compositions below a legacy main flow follow its name, unless they have a global name
            List<IElementVersionPO> children = parentId2Children.get(IdUtilPO.asPO(po));
            // Only copies below the top level are recorded in parentId2Children, so this finds the
            // composition only when it was copied along with the flow.
            if (children == null || children.isEmpty()) {
                return;
            }
            for (IElementVersionPO child : children) {
                if (child.getElementKind() == ElementKind.TEST_COMPOSITION) {
                    if (child.getName().indexOf('@') < 0) {
                        child.setName(uniqueName + "_COMP");
                    }
                }
            }
        }
    }

    private void setNewScriptName(IElementVersionPO script) {
        if (!(script instanceof XmAttachmentPO)) {
            return;
        }
        XmAttachmentPO scriptDetailPO = (XmAttachmentPO) script;
        XmSharedReadonlyBlobPO blob = scriptDetailPO.getContent();
        String content = blob.getContentAsString();
        if (content == null || content.isEmpty()) {
            return;
        }

        FullnameStringBuilder fullnameStringBuilder = new FullnameStringBuilder();
        // The package fullname is built through the copies, whose new names are not yet persisted.
        buildFullname(scriptDetailPO.getParentId(), fullnameStringBuilder);
        String pkgFullname = fullnameStringBuilder.getObject();

        String newContent = GroovyRefactoring.maintainGroovyPackageClassName(content, script.getName(), pkgFullname);
        if (content.equals(newContent)) {
            return;
        }

        Long elementId = IdUtilPO.asPO(script);
        ModifyBlobData mbd = new ModifyBlobData(blob, elementId, newContent);
        // The new content is registered as a blob change in the save context instead of being set
        // on the blob.
        ctx.addAffectedBlob(mbd);
    }

    /**
     * Walks up by copy id while the element is a copy, then delegates to the stored model for the
     * first ancestor that is not a copy.
     */
    private <T> void buildFullname(Long poId, IFullnameBuilder<T> fullnameBuilder) {
        IElementVersionPO copy = copyIdsToCopyPOs.get(poId);
        if (copy != null) {
            FullnameUtil.addNamePart(copy.getName(), fullnameBuilder, me);
            buildFullname(copy.getParentId(), fullnameBuilder);
        } else {
            FullnameUtil.buildFullName(poId, false, fullnameBuilder, me);
        }
    }

    // @override INamesFetcher
    @Override
    public Set<String> getNamesOfSiblings(Long parentId, ElementKind parentKind, String parentName, Long elementId) {
        // The existing children recorded for the top-level parent take precedence; below it only
        // the copies under that parent count, excluding the element being named.
        Set<String> names = parentId2ChildNames.get(parentId);
        if (names != null) {
            return names;
        }
        List<IElementVersionPO> children = parentId2Children.get(parentId);
        if (children != null) {
            names = new HashSet<>(children.size());
            for (IElementVersionPO child : children) {
                if (!IdUtilPO.asPO(child).equals(elementId)) {
                    names.add(child.getName());
                }
            }
            return names;
        }
        // A parent with no recorded names or copies yields no names, so any name is free there.
        return Collections.emptySet();
    }

    // @override INamesFetcher
    @Override
    public Set<String> getNamesOfValuesOfDimension(Long dimensionId) {
        Set<String> names = dimensionId2ValueNames.get(dimensionId);
        if (names == null) {
            Long originalDimensionId = copyIdsToOriginalIds.get(dimensionId);
            // A copied dimension only has copied values, so it starts with an empty set; the
            // result is cached per dimension either way.
            if (!IdUtil.isNull(originalDimensionId)) {
                // it's the copy
                names = new HashSet<>();
            } else {
                names =  me.getNamesOfValuesOfDimension(dimensionId);
            }
            dimensionId2ValueNames.put(dimensionId, names);
        }
        return names;
    }

    // @override INamesFetcher
    @Override
    public Set<String> getNamesOfTagDefinitionsOfStereotype(Long stereotypeId) {
        Set<String> names = stereotypeId2TagDefNames.get(stereotypeId);
        if (names == null) {
            Long originalStereotypeId = copyIdsToOriginalIds.get(stereotypeId);
            // A copied stereotype only has copied tag definitions, so it starts with an empty set;
            // the result is cached per stereotype either way.
            if (!IdUtil.isNull(originalStereotypeId)) {
                // it's the copy
                names = new HashSet<>();
            } else {
                names =  me.getNamesOfTagDefinitionsOfStereotype(stereotypeId);
            }
            stereotypeId2TagDefNames.put(stereotypeId, names);
        }
        return names;
    }

    // @override INamesFetcher
    @Override
    public Long getStereotypeOfTagDefinition(Long tagDefId) {
        // The map is keyed by copy id; a tag definition that is not a copy is resolved from the
        // model, one whose stereotype was not copied keeps the original stereotype id, and
        // otherwise the copied stereotype's id is returned.
        Long originalGroupingId = copyIdsToGroupIds.get(tagDefId);
        if (originalGroupingId == null) {
            return me.getStereotypeOfTagDefinition(tagDefId);
        }
        IElementVersionPO copyGroupingPO = originalIdsToCopyPOs.get(originalGroupingId);
        if (copyGroupingPO == null) {
            return originalGroupingId;
        }
        Long groupingId = IdUtilPO.asPO(copyGroupingPO);
        return groupingId;
    }

    // @override INamesFetcher
    @Override
    public Long getClassificationDimensionOfValue(Long valueId) {
        // Same resolution as for tag definitions: non-copies go to the model, an uncopied
        // dimension keeps its original id, a copied one returns the copy's id.
        Long originalGroupingId = copyIdsToGroupIds.get(valueId);
        if (originalGroupingId == null) {
            return me.getClassificationDimensionOfValue(valueId);
        }
        IElementVersionPO copyGroupingPO = originalIdsToCopyPOs.get(originalGroupingId);
        if (copyGroupingPO == null) {
            return originalGroupingId;
        }
        Long groupingId = IdUtilPO.asPO(copyGroupingPO);
        return groupingId;
    }

    @Override
    public Set<String> getNamesOfShortnames() {
        // Loaded once per copier and reused for all later name checks.
        Set<String> result = shortnameNames;
        if (result == null) {
            result = me.getNamesOfShortnames();
            shortnameNames = result;
        }
        return result;
    }

    private static void initialize(IElementVersionPO po) {
        if (po instanceof XmAttachmentPO) {
            XmSharedReadonlyBlobPO blob = ((XmAttachmentPO) po).getContent();
            // initialize the lazily loaded blob so its content is available for the detached copy
            Hibernate.initialize(blob);
        }
    }

    /**
     * Called between phases so a cancel request stops the copy with a JobCanceledException.
     */
    private void checkCanceled() {
        if (monitor.isCanceled()) {
            throw new JobCanceledException("copy");
        }
    }

}
