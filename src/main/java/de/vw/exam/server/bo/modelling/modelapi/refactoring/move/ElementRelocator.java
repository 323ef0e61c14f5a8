/*
 * Moves a set of model elements under a new parent and gathers the resulting changes in one
 * SaveContext. move first checks write rights on the elements and the parent, then sorts each
 * element into one of three paths. Whole model domains are moved after a manageability check.
 * Elements already in the parent's domain go to a MoveAdapter chosen by element kind. Elements
 * from another domain under a package-variant parent are copied into the new domain and deleted
 * from the old one. Adapters are built on first use, cached per kind, and given this relocator's
 * SaveContext.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.job.NullProgressMonitor;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionDomainPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ClassRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.ElementDuplicator;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.ElementLiquidator;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveDomainAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveElementWithOrdinalAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveEnumLiteralAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveEventStatusVariableAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveGroovyScriptAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveMappingVariableAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MovePackageAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter.MoveParameterAdapter;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.IllegalParameterException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.shared.common.constants.EnquiryIds;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;

public class ElementRelocator {

    private final String sessionId;
    private final ModelElement me;
    private final AuthAccess authAccess;
    private final IVersionConfigAPI versionConfigAPI;
    /**
     * Single context passed to every adapter and merged with the copy and delete contexts; move
     * and saveContext both return this instance.
     */
    private final SaveContext ctx = new SaveContext();
    private final ClassRefactoring classRef;
    /**
     * Cache of adapters by element kind, filled by getAdapter, so each kind gets one adapter per
     * relocator.
     */
    private final Map<ElementKind, MoveAdapter> adapters = new HashMap<>();
    /**
     * Passed unchanged to every adapter.move call.
     */
    private final boolean refactorOthers;

    public ElementRelocator(String sessionId, ModelElement me, AuthAccess authAccess, IVersionConfigAPI vcAPI, boolean refactorOthers) {
        this.sessionId = sessionId;
        this.me = me;
        this.authAccess = authAccess;
        this.versionConfigAPI = vcAPI;
        // Built once from the model and shared by every adapter that takes a ClassRefactoring.
        this.classRef = new ClassRefactoring(this.me);
        this.refactorOthers = refactorOthers;
    }

    /**
     * The same-domain moves happen inside the loop as elements are met. Domain moves and
     * cross-domain copies run only after the loop finishes, so an element rejected in the loop
     * stops those later steps.
     */
    public SaveContext move(IElementVersionPO newParent, Collection<? extends IElementVersionPO> elements, boolean tssMove, boolean keepUuids, IJobProgressMonitor monitor) {

        // The extra 3 units cover the rights check and the two halves of a copy/delete. Example:
        // one PACKAGE and one PARAMETER give 2 + 4 + 3 = 9 units.
        int work = calculateWork(elements) + 3;
        monitor.start(work);

        Long newParentId = IdUtilPO.asPO(newParent);
        List<Long> ids = IdUtilPO.idAsPOList0(elements);
        // Adding the parent id makes the write check cover the target as well as each moved
        // element.
        ids.add(newParentId);

        monitor.beginTask("Checking model rights...");
        authAccess.checkWritableWithoutSoftLock(ids);
        monitor.worked(1);

        // Names of the parent's existing children, collected once and shared by all adapter.move
        // calls in this run. requireNonNull throws if a stored child has no name.
        Set<String> siblingNames = new HashSet<>();
        List<XmElementVersionPO> persistentSiblings = me.findElementVersionPOChildren(newParentId);
        for (XmElementVersionPO sibling : persistentSiblings) {
            siblingNames.add(Checks.requireNonNull(sibling.getName()));
        }

        Long newDomainId = newParent.getDomainId();
        List<Long> toCopy = new ArrayList<>();
        List<Long> domainsToMove = new ArrayList<>();

        for (IElementVersionPO element : elements) {
            Long oldDomainId = element.getDomainId();
            // Domain kinds are checked before the domain comparison, so a domain is always moved
            // as a whole and never handed to an adapter or copied.
            if( ElementKindUtil.MODEL_DOMAINS.contains(element.getElementKind())){
                domainsToMove.add(IdUtilPO.asPO(element));
            }
            else if (Objects.equals(oldDomainId, newDomainId)) {
                monitor.beginTask("Moving '" + element.getName() + "'");
                MoveAdapter adapter = getAdapter(element.getElementKind());
                adapter.move(newParent, element, siblingNames, refactorOthers);
                monitor.worked(getWeight(element.getElementKind()));
            }
            else if( !ElementKindUtil.PACKAGE_VARIANTS.contains(newParent.getElementKind())){
                String parentKindName = newParent.getElementKind().getName();
                String msg = String.format("%s ''%s'' is part of a %s. You can only move the whole %s from one ModelDomain to another.",
                        element.getElementKind().getName(), element.getName(), parentKindName, parentKindName);
                throw new ServerInternalErrorException(msg, null, null);
            }
            else {
                //copy
                toCopy.add(IdUtilPO.asPO(element));
            }
        }

        if( !domainsToMove.isEmpty()) {
            // The parent hierarchy of the domains is loaded so AuthChange can check that the
            // session may manage each of them before VersionDomainPOModifier moves them.
            ParentHierarchy parentHierarchy = new ParentHierarchy();
            me.addParentHierarchy( domainsToMove, parentHierarchy, false);
            IAuthChange authChange = new AuthChange(sessionId, parentHierarchy, versionConfigAPI);
            authChange.checkManagable( domainsToMove);

            VersionDomainPOModifier vdm = new VersionDomainPOModifier( sessionId);
            vdm.moveDomains( newParent, domainsToMove);
        }
        if( !toCopy.isEmpty()){
            copyDelete( newParent, toCopy, tssMove, keepUuids, monitor);

        }

        // No unit is reported here; persisting is left to whoever saves the returned context.
        monitor.beginTask("Persisting changes...");
        return ctx;
    }

    public SaveContext saveContext(){
        return ctx;
    }

    /**
     * Picks the copy kind and then runs the copy/delete. With keepUuids, an ignore-versioning
     * context skips the per-id version lookups in keepUUIDsPossible. If UUIDs cannot be kept, the
     * user is asked about published elements and the kind stays TSS_MOVE or MOVE.
     */
    public void copyDelete(IElementVersionPO newParent, Collection<Long> toCopy, boolean tssMove, boolean keepUuids, IJobProgressMonitor monitor) {

        monitor.beginTask("Copy Elements to new domain");
        CopyDeleteKind copyKind = tssMove ? CopyDeleteKind.TSS_MOVE : CopyDeleteKind.MOVE;
        if(keepUuids) {
            if (ctx.isIgnoreVersioning() || keepUUIDsPossible( toCopy)) {
                copyKind = CopyDeleteKind.UUID_MOVE;
            }
            else {
                monitor.askUser( EnquiryIds.CONTAINS_PUBLISHED_ELEMENTS);
            }
        }
        copyDelete(newParent, toCopy, copyKind, monitor);
    }

    /**
     * Copies the elements under the new parent with the duplicator, then deletes the originals
     * with the liquidator using the same copy kind. Each phase reports half of toCopy's size,
     * rounded down; for 3 ids each reports 1.
     */
    private void copyDelete(IElementVersionPO newParent, Collection<Long> toCopy, CopyDeleteKind copyKind, IJobProgressMonitor monitor) {
        ElementDuplicator dup = new ElementDuplicator(sessionId, me, versionConfigAPI, copyKind);
        int elemToCopyCount = dup.calculateWork(toCopy);
        // A UUID move skips the move-outside-domain enquiry. For the other kinds the enquiry
        // carries the duplicator's work count as text.
        if (copyKind != CopyDeleteKind.UUID_MOVE) {
            monitor.askUser(EnquiryIds.MOVE_OUTSIDE_DOMAIN, String.valueOf(elemToCopyCount));
        }
        NullProgressMonitor mon = NullProgressMonitor.INSTANCE;
        // The duplicator gets a silent monitor, so its internal steps are not shown in the
        // caller's progress.
        SaveContext copyContext = dup.copy(IdUtilPO.asXML(newParent), IdUtil.poAsXMLList0(toCopy), mon);
        ctx.add(copyContext);
        monitor.worked(toCopy.size() / 2);

        monitor.beginTask("Delete Elements from old domain");

        // Only elements that have a version are deleted. Ids the lookup does not return, or
        // elements without a version, are left out.
        Map<Long, IElement> elementsToDelete = me.getElementById( toCopy, ElementKindUtil.ELEMENT_ALL, false);
        Collection<IElementVersionPO> toDelete = new ArrayList<>( toCopy.size());
        for( IElement elem : elementsToDelete.values()){
            if( elem.hasVersion()){
                toDelete.add( elem.getVersion());
            }
        }

        ElementLiquidator liq = new ElementLiquidator(sessionId, me, authAccess, copyKind);
        SaveContext delCtx = liq.delete( toDelete, new NullProgressMonitor());
        // For a UUID move, the delete context is adjusted before it is merged into ctx. ctx
        // already holds the copy results, which copyDeleteForUuidMove reads.
        if( copyKind == CopyDeleteKind.UUID_MOVE) {
            copyDeleteForUuidMove(delCtx);
        }
        ctx.add(delCtx);
        monitor.worked(toCopy.size() / 2);
    }

    /**
     * Keeping UUIDs forbids published versions. With versioning ignored, each version scheduled
     * for deletion is destroyed instead, its outgoing relations are deleted and rebuilt for the new
     * version, and the collection is cleared. Otherwise any such version rejects the move. If there
     * are none, the version POs of the elements already marked for destruction are added.
     */
    private void copyDeleteForUuidMove(SaveContext delCtx) {
        Collection<Long> posToDelete = delCtx.getVersionsToDelete();
        if(ctx.isIgnoreVersioning()) {
            Map<Long, IElement> versionsToDestroy = me.getElementById( posToDelete, null, true);
            for( Map.Entry<Long, IElement> entry : versionsToDestroy.entrySet()){
                Long elementId = entry.getKey();
                delCtx.addElementToDestroy( entry.getValue().getIElementVersionPO());

                // A null target and a null relation kind select all outgoing relations of this
                // version for deletion.
                List<XmElementRelationPO> outRefs = me.findRelation( elementId, (Long) null, (RelationKind) null);
                delCtx.addRelationsToDelete(outRefs);

                // Finds the copied version under the same id in ctx, which by now includes the
                // copy context. If there is no copy, or no outgoing relations, nothing is rebuilt.
                IElementVersionPO newVersion = (IElementVersionPO) ctx.getUnmodifiableElements().get(elementId);
                if( newVersion != null && !outRefs.isEmpty()) {
                    for( XmElementRelationPO outRef : outRefs) {
                        IdRelation rid = outRef.getId();
                        XmElementRelationPO ref = new XmElementRelationPO();
                        // The rebuilt relation keeps the old type and target but starts at the new
                        // version's id.
                        ref.setId( IdUtilPO.asRel( newVersion.getId(), rid.getRelationType(), rid.getToElementId()));
                        delCtx.addNewRelation( ref);
                    }
                }
            }
            posToDelete.clear();
        }
        else if( !posToDelete.isEmpty()){
            // Rejects the move with the ids of the versions that would have been deleted.
            throw new IllegalParameterException( RejectedOperation.MOVE, "Cannot keep UUID. Element has a published version.", IdUtil.poAsXMLList1(posToDelete));
        }
        else {
            Map<Long, IElement> versionsToDestroy = me.getElementById(delCtx.getElementsToDestroy(), null, true);
            for( IElement elmt : versionsToDestroy.values()){
                delCtx.addElementToDestroy( elmt.getIElementVersionPO());
            }
        }
    }

    /**
     * Returns false as soon as any id has more than one version or more than one version-picked
     * entry. It returns true for an empty collection.
     */
    private boolean keepUUIDsPossible(Collection<Long> ids) {

        for (Long id : ids) {
            List<XmElementVersionPO> elementVersions = versionConfigAPI.getVersions( sessionId, id);
            if (elementVersions.size() > 1) {
                return false;
            }

            List<XmVersionPickedElementPO> versionPickedElements = versionConfigAPI.findVersionPickedElements( sessionId, id, true);
            if (versionPickedElements.size() > 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sums the per-kind weights; an empty collection gives 0.
     */
    private static int calculateWork(Collection<? extends IElementVersionPO> elements) {
        int work = 0;
        for (IElementVersionPO element : elements) {
            ElementKind kind = element.getElementKind();
            work += getWeight(kind);
        }
        return work;
    }

    /**
     * Kinds not listed weigh 1. For example, ATTRIBUTE and ENUM_LITERAL each count as a single
     * unit.
     */
    private static int getWeight(ElementKind kind) {
        switch (kind) {
        case PACKAGE:
        case TEST_GROUP:
            return 2;
        case OPERATION_DECLARATION:
        case OPERATION_IMPLEMENTATION:
            return 3;
        case EVENT_STATUS_VARIABLE:
        case MAPPING_VARIABLE:
        case PARAMETER:
            return 4;
        // TODO evaluate other cases
        default:
            return 1;
        }
    }

    /**
     * Returns the cached adapter for the kind, creating and storing it on first request. A kind
     * whose creation throws is never cached.
     */
    public MoveAdapter getAdapter(ElementKind elementKind) {
        MoveAdapter result = adapters.get(elementKind);
        if (result == null) {
            result = createAdapter(elementKind);
            adapters.put(elementKind, result);
        }
        return result;
    }

    /**
     * Every adapter receives the shared ctx. ARGUMENT and ARTIFICIAL_OPERATION cannot be moved and
     * throw. LIBRARY and TEST_LOGIC share the domain adapter. Unlisted kinds get the plain
     * MoveAdapter.
     */
    private MoveAdapter createAdapter(ElementKind elementKind) {
        switch (elementKind) {
        case PACKAGE:
            return new MovePackageAdapter(sessionId, me, ctx, authAccess);
        case OPERATION_DECLARATION:
        case OPERATION_IMPLEMENTATION:
        case ATTRIBUTE:
            return new MoveElementWithOrdinalAdapter(sessionId, me, ctx, authAccess, classRef);
        case EVENT_STATUS_VARIABLE:
            return new MoveEventStatusVariableAdapter(sessionId, me, ctx, authAccess, classRef);
        case MAPPING_VARIABLE:
            return new MoveMappingVariableAdapter(sessionId, me, ctx, authAccess, classRef);
        case PARAMETER:
            return new MoveParameterAdapter(sessionId, me, ctx, authAccess, classRef);
        case ARGUMENT:
        case ARTIFICIAL_OPERATION:
            throw new IllegalOperationException(RejectedOperation.MOVE, elementKind);
        case LIBRARY:
        case TEST_LOGIC:
            return new MoveDomainAdapter(sessionId, me, ctx, authAccess);
        case ENUM_LITERAL:
            return new MoveEnumLiteralAdapter(sessionId, me, ctx, authAccess, classRef);
        case SCRIPT:
            return new MoveGroovyScriptAdapter(sessionId, me, ctx, authAccess);
        default:
            return new MoveAdapter(sessionId, me, ctx, authAccess);
        }
    }

}
