/*
 * Answers lookup questions about model elements: which classification dimension a value belongs
 * to, which stereotype owns a tag definition, and which names are already taken among short names,
 * siblings, tag definitions and classification values. Relation lookups go through findRelation,
 * with the known element as source and IdUtil.NULLID_PO in the target position, and read the
 * target id of the first relation found. Name sets are gathered from element versions returned by
 * findElementVersionPOChildren or findElementVersionRelatedTo. Queries run on the entity manager
 * em from AbstractPOAccessor and are limited to the caller context's picker ids.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.core.load.Loader;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.dao.structure.XmElementPODao;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.jdt.annotation.Checks;

abstract class ModelElementBase extends AbstractPOAccessor implements IModelElement, INamesFetcher {

    protected ModelElementBase(String sessionId) {
        super(sessionId);
    }

    @Override
    public Long getClassificationDimensionOfValue(Long valueId) {
        // Both a Java null and the IdUtil null id mean "no value", so no query is run and null is
        // returned.
        if (valueId == null || IdUtil.isNull(valueId)) {
            return null;
        }
        List<XmElementRelationPO> l = findRelation(IdUtil.asPOList0(valueId), IdUtil.NULLID_PO,
            RelationKind.CLASSIFICATION_VALUE_OF_DIMENSION);
        // Only the first relation is used when several exist. If there is none, the result is
        // null.
        if (l.size() >= 1) {
            Long dimensionId = IdUtilPO.toAsPO(l.get(0));
            return dimensionId;
        } else {
            return null;
        }
    }

    @Override
    public Set<String> getNamesOfShortnames() {
        // Without picker ids the named query could match nothing, so an empty set is returned
        // without touching the database.
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        if (pickerIds.isEmpty()) {
            return Collections.emptySet();
        }
        Query query = em.createNamedQuery("XmElementVersionPO.nameByElementKind");
        // The element kind is converted to its persistent form by StructureUtil.toPO before it is
        // bound as a query parameter.
        query.setParameter("elementKind", StructureUtil.toPO(ElementKind.SHORT_NAME));
        query.setParameter("pickerId", pickerIds);
        @SuppressWarnings("unchecked")
        List<String> list = query.getResultList();
        HashSet<String> result = new HashSet<String>(list.size() + 10); // +10 is only headroom
        result.addAll(list);
        return result;
    }

    @Override
    public Set<String> getNamesOfSiblings(Long parentId, ElementKind parentKind, String parentName, Long elementId) {
        // Collects names of the parent's children for a uniqueness check. The element being named
        // is left out, so it does not clash with its own current name. With a null elementId no
        // child matches, so every child name is kept.
        Set<String> names = new HashSet<String>();
        List<XmElementVersionPO> persistentChildren = findElementVersionPOChildren(parentId);
        for (XmElementVersionPO po : persistentChildren) {
            if (!IdUtilPO.asPO(po).equals(elementId)) {
                // Checks.requireNonNull throws if a persisted child has no name rather than
                // putting null into the set.
                names.add(Checks.requireNonNull(po.getName()));
            }
        }
        // The parent is still shown in a serialized flow diagram or a serialized parameter table
        if (parentName != null && (ElementKindUtil.ELEMENT_CONTAINING_SERIALIZED_FLOWDIAGRAM.contains(parentKind) ||
            ElementKindUtil.ELEMENT_CONTAINING_SERIALIZED_PARAMETER_TABLE.contains(parentKind))) {
            // The parent name counts as taken only for kinds listed in ElementKindUtil's
            // serialized flow diagram or parameter table sets, and only when a name was given.
            names.add(parentName);
        }
        return names;
    }

    @Override
    public Set<String> getNamesOfTagDefinitionsOfStereotype(Long stereotypeId) {
        Set<String> names = new HashSet<String>();
        // Loads tag definitions related to the stereotype by TAG_DEFINITION_OF_STEREOTYPE and
        // keeps only their names. Duplicate names collapse in the set.
        Map<Long, XmElementVersionPO> persistentTagDefs = findElementVersionRelatedTo(
            IdUtil.asPOList0(stereotypeId), RelationKind.TAG_DEFINITION_OF_STEREOTYPE, ElementKind.TAG_DEFINITION);
        for (XmElementVersionPO po : persistentTagDefs.values()) {
            names.add(Checks.requireNonNull(po.getName()));
        }
        return names;
    }

    @Override
    public Set<String> getNamesOfValuesOfDimension(Long dimensionId) {
        Set<String> names = new HashSet<String>();
        // Same pattern as the tag definitions: values linked to the dimension by
        // CLASSIFICATION_VALUE_OF_DIMENSION, reduced to their names.
        Map<Long, XmElementVersionPO> persistentValues = findElementVersionRelatedTo(IdUtil.asPOList0(dimensionId),
            RelationKind.CLASSIFICATION_VALUE_OF_DIMENSION, ElementKind.CLASSIFICATION_VALUE);
        for (XmElementVersionPO po : persistentValues.values()) {
            names.add(Checks.requireNonNull(po.getName()));
        }
        return names;
    }

    @Override
    public Long getStereotypeOfTagDefinition(Long tagDefId) {
        if (tagDefId == null || IdUtil.isNull(tagDefId)) {
            return null;
        }
        List<XmElementRelationPO> l = findRelation(IdUtil.asPOList0(tagDefId), IdUtil.NULLID_PO,
            RelationKind.TAG_DEFINITION_OF_STEREOTYPE);
        if (l.size() >= 1) {
            Long stereotypeId = IdUtilPO.toAsPO(l.get(0));
            return stereotypeId;
        } else {
            return null;
        }
    }

    /**
     * Checks that every element in the map has one of the given element kinds. If not, an exception naming the
     * full names of the mismatching elements is thrown.
     * 
     * @param poMap
     * @param elementKinds
     * @throws ElementKindMismatchException
     */
    void checkElementKind(Map<Long, XmElementVersionPO> poMap, Collection<ElementKind> elementKinds) {
        List<Long> mismatchingIds = new ArrayList<Long>();
        // The static helper fills mismatchingIds and returns the offending kind. Full names are
        // only built when at least one element mismatches, so the usual case costs no extra
        // lookup.
        ElementKind mismatchingElementKind = ModelElementImpl.checkElementKind(poMap, elementKinds,
            mismatchingIds);
        if (!mismatchingIds.isEmpty()) {
            List<String> fullnames = getFullname(mismatchingIds, (IFullnameBuilder) new FullnameStringBuilder());
            throw new ElementKindMismatchException(fullnames, mismatchingElementKind, elementKinds);
        }
    }

    @Override
    public Map<Long, XmElementPO> findElementById(Collection<Long> ids) {
        // Copies the ids into a new ArrayList before passing them to Loader.loadViaDao, so the
        // caller's collection itself is not handed on.
        ArrayList<Long> ids2 = new ArrayList<Long>(ids);
        return Loader.loadViaDao(em, ids2, (IdBasedDao) XmElementPODao.INSTANCE);
    }
}
