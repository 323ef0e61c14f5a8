/*
 * Resolves names, parents and full names of model elements, and fills a ParentHierarchy by loading
 * ancestors in batches. addParentHierarchy first walks parents already known to the hierarchy and
 * collects the ids still to be loaded. It then loads them one level at a time, falling back to
 * deleted elements and then to placeholder entries. Full names are built by FullnameUtil, which
 * calls back into this class as its name fetcher. processFullName first adds the name parts of
 * diagram, argument and artificial-operation ids. Group-name lookups run picker-scoped named
 * queries and return sorted, distinct, non-empty strings.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.OperationTemplate;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.fullname.FullnameUtil;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.ElementType;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

abstract class ModelElementGetNames extends ModelElementIds {
    protected ModelElementGetNames(String sessionId) {
        super(sessionId);
    }

    @Override
    public void addParentHierarchy(Collection<Long> ids, ParentHierarchy parentHierarchy, boolean doNotOverwrite) {
        // Loads full POs by default rather than the lighter ParentHierarchyElement rows.
        addParentHierarchy(ids, parentHierarchy, doNotOverwrite, true);
    }

    @Override
    public void addParentHierarchy(Collection<Long> ids, ParentHierarchy parentHierarchy, boolean doNotOverwrite,
            boolean loadPOs) {

        // ids must be non-null; the set capacities are only sizing hints derived from its size.
        int size = ids.size();
        Set<Long> processedIds = CollectionUtil.newSet(3 * size);
        Set<Long> currentIds = CollectionUtil.newSet(2 * size);
        Set<Long> previousIds = CollectionUtil.newSet(2 * size);

        final Deque<Long> toDo = new ArrayDeque<Long>(ids);

        while (!toDo.isEmpty()) {
            Long elementId = toDo.removeFirst();
            if (IdUtil.isNull(elementId)) {
                continue;
            }
            boolean isMapped = parentHierarchy.isMapped(elementId);
            // An id is queued for loading once at most, and with doNotOverwrite set, ids already
            // in the hierarchy are not loaded again.
            if (processedIds.add(elementId) && (!isMapped || !doNotOverwrite)) {
                currentIds.add(elementId);
            }

            if (!isMapped) {
                continue;
            }

            // Parents already in the hierarchy are walked without loading, so their unmapped
            // ancestors are found too.
            Long parentId = parentHierarchy.getParentId(elementId);
            if ((parentId != null) && !processedIds.contains(parentId)) {
                toDo.addLast(parentId);
            }
        }

        while (!currentIds.isEmpty()) {
            // The two sets swap roles each round: previousIds is the level being loaded and
            // currentIds gathers the next level. Reusing them avoids allocating new sets.
            Set<Long> temp = previousIds;
            previousIds = currentIds;
            currentIds = temp;
            currentIds.clear();

            Map<Long, IElement> poMap = loadParentHierarchy(previousIds, loadPOs, false);

            Set<Long> missingIds = CollectionUtil.newSet(previousIds.size());
            for (Long elementId : previousIds) {
                IElement element = poMap.get(elementId);
                if ((element == null) || !element.hasVersion()) {
                    missingIds.add(elementId);
                }
            }

            // Ids with no live version are retried including deleted elements; this second query
            // is skipped when none are missing.
            Map<Long, IElement> poMapDeleted = loadParentHierarchy(missingIds, loadPOs, true);

            for (Long elementId : previousIds) {
                Long parentId = addToParentHierarchy(parentHierarchy, doNotOverwrite, poMap, poMapDeleted, elementId);
                // processedIds.add makes each parent load at most once, which also ends the loop
                // on cyclic parent links.
                if ((parentId != null) && !IdUtil.isNull(parentId) && processedIds.add(parentId)) {
                    currentIds.add(parentId);
                }
            }
        }

    }

    /**
     * Adds one element to the hierarchy, preferring a live version, then a deleted version, then a
     * placeholder. It returns the parent id to climb to, or null for a placeholder, which stops
     * the climb.
     */
    private static Long addToParentHierarchy(final ParentHierarchy parentHierarchy, final boolean doNotOverwrite,
            Map<Long, IElement> poMap, Map<Long, IElement> poMapDeleted, Long elementId)
            throws NonExistentVersionException {
        boolean shouldAdd = !doNotOverwrite || !parentHierarchy.isMapped(elementId);

        IElement element = poMap.get(elementId);
        IElement elementDeleted = poMapDeleted.get(elementId);
        if ((element != null) && element.hasVersion()) {
            if (shouldAdd) {
                parentHierarchy.addElement(element.getVersion());
            }
            return element.getParentId();
        }
        if ((elementDeleted != null) && elementDeleted.hasVersion()) {
            if (shouldAdd) {
                XmElementVersionPO po = elementDeleted.getVersion();
                ElementKind elementKind = po.getElementKind();
                parentHierarchy.addElement(null, po.getId(), po.getParentId(), po.getName(),
                        (elementKind == null) ? ElementKind.PACKAGE : elementKind, true);
            }
            return elementDeleted.getParentId();
        }

        if (shouldAdd) {
            ElementKind kind = (element == null) ? ElementKind.PACKAGE : element.getElementKind();
            // Placeholder named by the XML form of the id, with no parent; the kind is PACKAGE
            // unless an element without version is known.
            parentHierarchy.addElement(elementId, null, null, IdUtil.asXML(elementId), kind, true);
        }
        return null;
    }

    private Map<Long, IElement> loadParentHierarchy(Set<Long> ids, boolean loadPOs, boolean includeDeleted) {
        if (ids.isEmpty()) {
            return Collections.<Long, IElement> emptyMap();
        }
        if (loadPOs) {
            // Full POs of all persistent kinds are fetched when loadPOs is set, otherwise only the
            // lightweight parent-hierarchy rows.
            return findElementById(ids, ElementKindUtil.ELEMENT_ALL_PERSISTENT, false, includeDeleted);
        }
        return getParentHierarchyElementById(ids, includeDeleted);
    }

    public Long getParentId(Long elementId) {
        // Throws NonExistentElementException for an unknown id; a known element without version
        // yields null.
        IElement po = getElementById(elementId, null, false);
        if (po.hasVersion()) {
            return po.getParentId();
        }
        return null;
    }

    public String getName(Long elementId) {
        IElement element = getElementById(elementId, null, false);
        if (element.hasVersion()) {
            return element.getName();
        }
        // Elements without version fall back to the XML form of their id.
        return IdUtil.asXML(elementId);
    }

    @Override
    public <T> List<T> getFullname(Collection<Long> ids, IFullnameBuilder<T> nameBuilder)
            throws NonExistentElementException {
        int size = CollectionUtil.size(ids);
        List<T> result = CollectionUtil.newList(size);
        if ((size > 0) && (ids != null)) {
            @SuppressWarnings("unused")
            Map<Long, IElement> element = getElementById(ids, null, false);

            for (Long id : ids) {
                // One name per id, in the order of ids, all built with the same nameBuilder.
                result.add(getFullname(id, nameBuilder));
            }
        }

        return result;
    }

    @Override
    public <T> T getFullname(Long id, IFullnameBuilder<T> nameBuilder) throws NonExistentElementException {
        FullnameUtil.buildFullName(id, false, nameBuilder, this);
        return nameBuilder.getObject();
    }

    @Override
    public <T> T getFullname(String toId, IFullnameBuilder<T> nameBuilder) {
        Long poId = IdUtil.asPO(toId);
        IElement po = getElementById(poId, null, false);
        // Parts for sub-element ids are added to the builder before buildFullName runs. A true
        // result makes buildFullName start from the parent.
        boolean useParent = processFullName(toId, nameBuilder, poId, po);
        FullnameUtil.buildFullName(poId, useParent, nameBuilder, this);

        return nameBuilder.getObject();
    }

    private <T> boolean processFullName(String toId, IFullnameBuilder<T> nameBuilder, Long poId, IElement po) {
        switch (ElementType.getFromId(toId)) {
        // Diagram and parameter table ids add the element's own name.
        case ACTIVITY_DIAGRAM:
        case SEQUENCE_DIAGRAM:
        case PARAMETER_TABLE:
            FullnameUtil.addNamePart(po.getName(), nameBuilder, this);
            break;
        case ARGUMENT: {
            // Arguments need the operation template from the element detail, so the element is
            // reloaded with detail and restricted to its own kind.
            IElement detail = getElementById(poId, po.getElementKind().getSingleton(), true);
            IFullNameFetcher parentfullName = new FullNameModelElementFetcher(this, poId);
            OperationTemplate opTemplate = OperationTemplate.getOperationTemplate(parentfullName, detail);

            addArgumentName(toId, opTemplate, nameBuilder);
        }
            // Plain arguments return false, so the element itself is still part of the path built
            // afterwards.
            break;
        case ARTIFICIAL_OPERATION_ARGUMENT: {
            IElement detail = getElementById(poId, po.getElementKind().getSingleton(), true);
            OperationTemplate opTemplate = OperationTemplate.getOperationTemplate(toId, detail, null);
            addArgumentName(toId, opTemplate, nameBuilder);
            // Artificial arguments add the argument name and then the operation name. They return
            // true because the operation is not a stored element of its own.
            FullnameUtil.addNamePart(opTemplate.getName(), nameBuilder, this);

            return true;
        }
        case ARTIFICIAL_OPERATION: {
            OperationTemplate opTemplate = OperationTemplate.getOperationTemplate(toId, po, null);
            FullnameUtil.addNamePart(opTemplate.getName(), nameBuilder, this);

            return true;
        }
        default:
            break;
        }
        return false;
    }

    @Override
    public String makeNameUnique(String name, IElementVersionPO po) {
        Long originalId = IdUtilPO.asPO(po);
        // This object serves as both name-lookup parameters of calculateFreeName; the element's
        // own PO id is passed along with it.
        String uniqueName = ModelElementImpl.calculateFreeName(originalId, po, name, false, this, this, false);
        return uniqueName;
    }

    private <T> void addArgumentName(String toId, OperationTemplate opTemplate, IFullnameBuilder<T> nameBuilder) {
        String localId = IdUtil.getLocalId(toId);
        OpArgumentSO arg = opTemplate.getArgument(localId);
        if (arg != null) {
            FullnameUtil.addNamePart(arg.getName(), nameBuilder, this);
        } else {
            // An unknown local argument id falls back to the full id string, so a name part is
            // always added.
            FullnameUtil.addNamePart(toId, nameBuilder, this);
        }
    }

    @Override
    public List<String> findInterfaceGroups() {
        return findStringsByNamedQuery("XmInterfacePO.getAllInterfaceGroups");
    }

    @Override
    public List<String> findScriptGroups() {
        return findStringsByNamedQuery("XmAttachmentPO.getAllScriptGroups");
    }

    protected List<String> findStringsByNamedQuery(String queryName) {
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        final Query query = em.createNamedQuery(queryName);
        query.setParameter("pickerId", pickerIds);
        @SuppressWarnings("unchecked")
        List<String> list = query.getResultList();
        // Duplicates, null and the empty string are removed before sorting. For example, b, null,
        // a, empty, b becomes a, b.
        Set<String> set = CollectionUtil.newSet(list);
        set.remove(null);
        set.remove("");
        list = CollectionUtil.newList(set);
        Collections.sort(list);
        return list;
    }

}
