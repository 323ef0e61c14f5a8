/*
 * Copies a set of model elements and operation arguments under one new parent after checking ids,
 * rights and parent compatibility, and returns the collected changes as a SaveContext. copy splits
 * the requested ids into plain element ids and argument ids. It checks read rights on the sources
 * and write rights on the target through AuthAccess, which relies on a shared ParentHierarchy
 * filled beforehand. It then verifies that each loaded element's kind may live under the parent's
 * kind. Elements go to POCopier and arguments to ArgumentSOCopier, which write into the same
 * SaveContext and advance the same monitor. The SaveContext and ParentHierarchy are created once
 * per instance, so repeated copy calls on one instance accumulate into them.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind;
import de.vw.exam.server.bo.modelling.modelapi.util.ModelElementChildren;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.common.exception.ParentKindMismatchException;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.server.shared.common.JobCanceledException;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Copies model elements and operation arguments to a new parent element.
 */
public class ElementDuplicator {

    private final String sessionId;

    private final ModelElement modelElement;

    /**
     * Filled by addParentHierarchy before each authorization check; AuthAccess is built around
     * this same object.
     */
    private final ParentHierarchy parentHierarchy;

    private final AuthAccess authAccess;

    /**
     * Created once in the constructor, never reset, and returned by copy.
     */
    private final SaveContext ctx;

    private final CopyDeleteKind copyDeleteKind;

    public ElementDuplicator(final String sessionId, final ModelElement modelElement, final IVersionConfigAPI vcAPI) {
        this(sessionId, modelElement, vcAPI, CopyDeleteKind.DEFAULT);
    }

    public ElementDuplicator(final String sessionId, final ModelElement modelElement, final IVersionConfigAPI vcAPI,
            final CopyDeleteKind copyDeleteKind) {
        this.sessionId = sessionId;
        this.modelElement = modelElement;
        parentHierarchy = new ParentHierarchy();
        authAccess = new AuthAccess(sessionId, parentHierarchy, vcAPI);
        ctx = new SaveContext();
        this.copyDeleteKind = copyDeleteKind;
    }

    /**
     * This is the "copy" method.
     *
     * @param newParent
     *            the new parent element
     * @param toCopy
     *            the new children
     * @param monitor
     *            progress monitor
     * @return the SaveContext of the modifications
     */
    public SaveContext copy(final String newParent, final List<String> toCopy, final IJobProgressMonitor monitor) {
        // collect the elements that have to be copied
        final Set<Long> posToCopy = new HashSet<>(toCopy.size());
        // The set drops duplicate ids, while the list keeps the caller's order, which is the order
        // handed to POCopier.
        final List<Long> posToCopyOrdered = new ArrayList<>(toCopy.size());
        final List<String> argsToCopy = new ArrayList<>();
        for (final String id : toCopy) {
            final ElementKind elementKind = IdUtil.getElementKind(id);
            // An id without an element kind is a plain PO id. ARGUMENT ids go to the argument
            // copier. Any other kind is rejected before any rights check runs.
            if (elementKind == null) {
                final Long iD = IdUtil.asPO(id);
                if (posToCopy.add(iD)) {
                    posToCopyOrdered.add(iD);
                }
            } else if (elementKind == ElementKind.ARGUMENT) {
                argsToCopy.add(id);
            } else {
                final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, id);
                throw new IllegalOperationException(RejectedOperation.COPY, fullName);
            }
        }
        // A missing parent is reported with PACKAGE as the parent kind.
        if (IdUtil.isNull(newParent)) {
            throw new ParentKindMismatchException((String) null, ElementKind.PACKAGE, null);
        }
        final ElementKind parentType = IdUtil.getElementKind(newParent);
        // The parent must also be a plain PO id; an id that carries an element kind is rejected
        // with that kind.
        if (parentType != null) {
            throw new ParentKindMismatchException(newParent, parentType, null);
        }

        // Number of tasks:
        // - the computation of the children
        // - the read check of the copied objects
        // - the write check of the parent object
        // - the processing of the copied objects
        // - the processing of the arguments
        // - persisting the changes
        int work = calculateWork(posToCopyOrdered);
        // Example: if calculateWork returns 3 and there are 2 arguments, the monitor starts with 3
        // * 2 + 2 + 6 = 14 units.
        work *= 2;
        work += argsToCopy.size();
        work += 6;
        monitor.start(work);

        monitor.beginTask("Checking source read rights");
        // the authorization check needs the parent hierarchy
        modelElement.addParentHierarchy(posToCopyOrdered, parentHierarchy, false);
        authAccess.checkReadable(posToCopyOrdered);
        monitor.worked(1);
        monitor.beginTask("Checking target write rights");
        final Long parentId = IdUtil.asPO(newParent);
        // The parent's chain is added to the same hierarchy before its write check.
        modelElement.addParentHierarchy(IdUtil.asPOList0(parentId), parentHierarchy, false);
        authAccess.checkWritableWithoutSoftLock(parentId);
        monitor.worked(1);

        monitor.beginTask("Checking compatibility with new parent");
        final XmElementVersionPO parentElement = modelElement.getElementVersionPOById(parentId);
        final ElementKind parentKind = parentElement.getElementKind();
        // Arguments can only go into an operation declaration or implementation; this is checked
        // before anything is copied.
        if (!argsToCopy.isEmpty()) {
            if ((parentKind != ElementKind.OPERATION_DECLARATION)
                    && (parentKind != ElementKind.OPERATION_IMPLEMENTATION)) {
                throw new ParentKindMismatchException(newParent, parentKind, ElementKind.ARGUMENT);
            }
        }

        // The returned map holds the elements to be copied, and each one's kind is checked against
        // the parent's kind.
        final Map<Long, IElement> newChildren = modelElement.getElementById(posToCopyOrdered, ElementKindUtil.ELEMENT_ALL,
                false);
        for (final IElement child : newChildren.values()) {
            ElementKind elementKind = child.getElementKind();
            // Test compositions are rejected under any parent.
            if (elementKind == ElementKind.TEST_COMPOSITION) {
                final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, Long.valueOf(child.getId()));
                throw new IllegalOperationException(RejectedOperation.COPY, fullName);
            }
            // Model domains are checked as if they were packages.
            if (ElementKindUtil.MODEL_DOMAINS.contains(elementKind)) {
                elementKind = ElementKind.PACKAGE;
            }
            final Set<ElementKind> allowedParents = ElementKindUtil.getDirectContainerTypesPO(elementKind);
            // A kind passes if the parent kind is among its direct container types. Two further
            // pairs are also allowed: an operation declaration under an implementation class, and
            // an operation implementation under an interface. Example: an OPERATION_DECLARATION
            // copied under an IMPLEMENTATION_CLASS passes even when that class kind is missing
            // from its container set.
            if (((allowedParents == null) || !allowedParents.contains(parentKind))
                    &&
                    !((ElementKind.OPERATION_DECLARATION == elementKind)
                      && (ElementKind.IMPLEMENTATION_CLASS == parentKind))
                    && !((ElementKind.OPERATION_IMPLEMENTATION == elementKind) && (ElementKind.INTERFACE == parentKind))) {
                throw new ParentKindMismatchException(newParent, parentKind, elementKind);
            }
        }
        monitor.worked(1);
        // Elements are copied before arguments, and both copiers share ctx and the monitor.
        final POCopier copier = new POCopier(sessionId, modelElement, authAccess, ctx, copyDeleteKind, monitor);
        copier.copyElementsTo(posToCopyOrdered, parentId);
        if (!argsToCopy.isEmpty()) {
            final ArgumentSOCopier argCopier = new ArgumentSOCopier(sessionId, modelElement, authAccess);
            argCopier.copyArgumentsTo(argsToCopy, parentId, ctx, monitor);
        }
        monitor.beginTask("Persisting changes");
        // This method checks cancellation once, after both copiers ran; a cancelled job throws
        // instead of returning the collected changes.
        if (monitor.isCanceled()) {
            throw new JobCanceledException("copy");
        }

        return ctx;
    }

    /**
     * Calculates the amount of work for progress monitor.
     *
     * @param posToCopy the ids of the elements to copy
     * 
     * @return the number of children and children's children
     */
    public int calculateWork(final Collection<Long> posToCopy) {
        // Uses the session's current EntityManager to walk the children of the given elements
        // recursively; the size of that list is the monitor's unit count for them.
        final EntityManager em = ExamEntityManagerProvider.getInstance((sessionId)).getCurrentEntityManager();
        final ModelElementChildren mec = new ModelElementChildren(em, sessionId);
        final List<IdObjBranchVersion> children = mec.findChildrenRecursively(posToCopy, null, false);
        return children.size();
    }

}
