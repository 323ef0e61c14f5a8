package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds all relevant elements for a set of elements and expands to the parent hierarchy.
 */
public class ElementSpan {
	/**
	 * Element kinds which are not added as children when traversing the elements of a model.
	 */
	private static final Set<ElementKind> CHILD_KINDS_TO_IGNORE = ElementKind.OPERATION_DECLARATION.getSingleton();

	/**
	 * Element kinds whose children are significant and are therefore also traversed.
	 */
	private static final Set<ElementKind> PARENT_KINDS_WITH_SIGNIFICANT_CHILDREN = EnumSet.of(
																					ElementKind.LEGACY_TEST_CASE,
																					ElementKind.LEGACY_ADMIN_CASE,
																					ElementKind.TEST_SUITE,
																					ElementKind.IMPLEMENTATION_CLASS);

	/**
	 * The map of processed elements. Elements are: (ID, DomainID)
	 */
	private final Map<Long, Long> processedElements = new HashMap<Long, Long>();

	/**
	 * The map of unprocessed elements. Elements are: (ID, DomainID)
	 */
	private final Map<Long, Long> unprocessedElements = new HashMap<Long, Long>();

	/**
	 * The set of unprocessed elements whose children are significant.
	 */
	private final Set<Long> unprocessedElementsWithSignificantChildren = new HashSet<Long>();

	/**
	 * Constructor
	 */
	public ElementSpan() {
	}

	/**
	 * Determines the span for the given element list. Returns the list of spanned elements in form ( ID, DomainID)
	 *
	 * @param elementIds
	 * 			ids of elements span is required for
	 * @param parentHierarchy
	 * 			prepared hierarchy where parents are filled
	 * @return all spanned elements in one map (only domainIds set)
	 */
	public Map<Long, Long> determineSpanFor(List<Long> elementIds, ParentHierarchy parentHierarchy) {
		IModelElement me = new ModelElement();

		// Find all children
		List<IdObjBranchVersion> containedPOIds = me.getContainedPOs(elementIds, //
				null, // no meta elements
				false // no type info
		);

		// But *only* the ones not yet processed
		Set<Long> unprocContainedPOIds = extractUnprocessedChildElements(containedPOIds);
		Map<Long, IElement> unprocContainedPOs = me.findElementById(unprocContainedPOIds, //
				null, // no meta elements
				false // no type info
		);
		// Seeds the worklist with the contained elements. Operation declarations are skipped as
		// children.
		this.addUnprocessedChildren(unprocContainedPOs);

		// Find all relations of yet unprocessed elements and their inverse
		while (!this.isComplete()) {
			// This is a live key view of the unprocessed map. It must be consumed before
			// clearUnprocessedElements empties the map.
			Collection<Long> unprocessedIds = this.getUnprocessedElements().keySet();
			List<XmElementRelationPO> relations = me.findRelation(unprocessedIds, // from
					(Collection<Long>) null, // to
					RelationKindUtil.ALL_DEPENDENCY_RELEVANT_KINDS // types
			);
			// But, we need the 'to's
			Set<Long> urelations = this.extractUnprocessedElementsFrom(relations);
			Map<Long, IElement> relationTargets = me.findElementById(urelations, //
					null, // no meta elements
					false // no type info
			);
			// Remember parents in hierarchy
			me.addParentHierarchy(urelations, parentHierarchy, true);

			//
			// and find inverse relations
			//
			List<XmElementRelationPO> inverseRelations = me.findRelation(IdUtil.NO_ID_PO, // from (NO ID!)
					unprocessedIds, // to
					RelationKind.TAG_DEFINITION_OF_STEREOTYPE // types
			);
			// For inverse relations the 'from' side is the new element.
			Set<Long> irelations = this.extractUnprocessedElementsTo(inverseRelations);
			Map<Long, IElement> inverseRelationTargets = me.findElementById(irelations, //
					null, // no meta elements
					false // no type info
			);
			// Remember parents in hierarchy
			me.addParentHierarchy(irelations, parentHierarchy, true);

			//
			// For all unprocessed elements with significant children, also find these.
			//
			Map<Long, List<IdObjBranchVersion>> signifChildrenIds = me.findElementChildren(this
					.getUnprocessedElementsWithSignificantChildren());
			// Same extraction as for relations, but over the parent-to-children map returned for
			// the significant parents.
			Set<Long> uChildren = this.extractUnprocessedElementsFrom(signifChildrenIds);
			Map<Long, IElement> signifChildren = me.getElementById(uChildren, //
					null, // no meta elements
					false, // no type info
					false // no reserve
			);
			me.addParentHierarchy(uChildren, parentHierarchy, true);

			//
			// Also collect the not yet processed parents of the unprocessed elements.
			//
			Set<Long> uparents = this.extractUnprocessedParents(parentHierarchy);
			Map<Long, IElement> parents = me.getElementById(uparents, //
					null, // no meta elements
					false, // no type info
					false // no reserve
			);

			// Clearing first marks this round's elements as processed, so the adds below skip them
			// instead of queuing them again.
			this.clearUnprocessedElements();
			this.addUnprocessedRelatedElements(relationTargets);
			this.addUnprocessedRelatedElements(inverseRelationTargets);
			this.addUnprocessedChildren(signifChildren);
			// Parents are added as related elements, so CHILD_KINDS_TO_IGNORE does not filter
			// them.
			this.addUnprocessedRelatedElements(parents);
		}
		return this.getProcessedElements();
	}

	/**
	 * Tells whether the span calculation is complete and all elements are processed.
	 *
	 * @return true if completed, false if not.
	 */
	private boolean isComplete() {
		return this.unprocessedElements.isEmpty();
	}

	/**
	 * @return the processedElements
	 */
	private Map<Long, Long> getProcessedElements() {
		return this.processedElements;
	}

	/**
	 * @return unprocessedElements if the only unprocessed element ids are required.
	 */
	private Map<Long, Long> getUnprocessedElements() {
		return this.unprocessedElements;
	}

	/**
	 * @return the unprocessed elements with significant children, if only their ids are required.
	 */
	private Set<Long> getUnprocessedElementsWithSignificantChildren() {
		return this.unprocessedElementsWithSignificantChildren;
	}

	/**
	 * Clears all unprocessed elements. Adds them to the processed element map and empties the unprocessed map.
	 */
	private void clearUnprocessedElements() {
		this.processedElements.putAll(this.unprocessedElements);
		this.unprocessedElements.clear();
		// Only elements added in the current round get their significant children looked up.
		this.unprocessedElementsWithSignificantChildren.clear();
	}

	/**
	 * Extracts the children out of a parent to children map. Extracts only those elements that are not in 'processed'
	 * elements.
	 *
	 * @param childrenIds
	 *            list of children for a parent id
	 * @return all element ids that are unprocessed (or not known at all)
	 */
	private Set<Long> extractUnprocessedElementsFrom(Map<Long, List<IdObjBranchVersion>> childrenIds) {
		HashSet<Long> result = new HashSet<Long>();

		// Walk through all children and find unprocessed ones
		for (List<IdObjBranchVersion> l : childrenIds.values()) {
			for (IdObjBranchVersion id : l) {
				Long elementId = id.getElementId();
				if (this.processedElements.containsKey(elementId)) {
					continue;
				}
				result.add(elementId);
			}
		}
		return result;
	}

	/**
	 * Extracts all children elements out of the list of children ids. Extracts only those elements that are not in
	 * 'processed' elements.
	 *
	 * @param childrenIds
	 *            list of ids of children
	 *
	 * @return all element of the children ids that are unprocessed (or not known at all).
	 */
	private Set<Long> extractUnprocessedChildElements(List<IdObjBranchVersion> childrenIds) {
		HashSet<Long> result = new HashSet<Long>();
		for (IdObjBranchVersion id : childrenIds) {
			Long elementId = id.getElementId();
			if (this.processedElements.containsKey(elementId)) {
				continue;
			}
			result.add(elementId);
		}
		return result;
	}

	/**
	 * Extracts the to's out of a list of relations. Extracts only those elements that are not in 'processed'
	 * elements.
	 *
	 * @param relations
	 *            list of relations to extract elements from
	 *
	 * @return the list of elements (from relations) that are not processed
	 */
	private Set<Long> extractUnprocessedElementsFrom(List<XmElementRelationPO> relations) {
		HashSet<Long> result = new HashSet<Long>();

		for (XmElementRelationPO r : relations) {
			Long elementId = r.getId().getToElementId();
			if (this.processedElements.containsKey(elementId)) {
				continue;
			}
			result.add(elementId);
		}

		return result;
	}

	/**
	 * Extracts the from's out of a list of relations. Extracts only those elements that are not in 'processed'
	 * elements.
	 *
	 * @param relations
	 *            list of relations to extract elements from
	 *
	 * @return the list of elements (to relations) that are not processed
	 */
	private Set<Long> extractUnprocessedElementsTo(List<XmElementRelationPO> relations) {
		HashSet<Long> result = new HashSet<Long>();

		for (XmElementRelationPO r : relations) {
			Long elementId = r.getId().getFromElementId();
			if (this.processedElements.containsKey(elementId)) {
				continue;
			}

			result.add(elementId);
		}
		return result;
	}

	/**
	 * Adds new related elements to unprocessed elements. Elements of a kind in PARENT_KINDS_WITH_SIGNIFICANT_CHILDREN
	 * are also remembered as having significant children.
	 *
	 * @param relatedElements
	 *            Map of related elements to add
	 */
	private void addUnprocessedRelatedElements(Map<Long, IElement> relatedElements) {
		this.addUnprocessedElements(relatedElements, PARENT_KINDS_WITH_SIGNIFICANT_CHILDREN, Collections.<ElementKind>emptySet());
	}

	/**
	 * Adds new Children to unprocessed elements, excluding CHILD_KINDS_TO_IGNORE. Children of a kind in
	 * PARENT_KINDS_WITH_SIGNIFICANT_CHILDREN are also remembered as having significant children.
	 * @param children
	 * 			list of children to add to unprocessed elements
	 */
	private void addUnprocessedChildren(Map<Long, IElement> children) {
		this.addUnprocessedElements(children, PARENT_KINDS_WITH_SIGNIFICANT_CHILDREN, CHILD_KINDS_TO_IGNORE);
	}

	/**
	 * Adds new Elements to unprocessedElements.
	 * Adds ID of parent to unprocessedSigParents.
	 * Skips all kinds in ignore
	 * @param ignoreChildrenKinds child kinds which are not considered as children
	 * @param considerParentKinds parent kinds which are considered as parents
	 * @param elements list of children to add to unprocessed elements
	 */
	private void addUnprocessedElements(Map<Long, IElement> elements, Set<ElementKind> considerParentKinds, Set<ElementKind> ignoreChildrenKinds) {
		IElement element;

		for (Map.Entry<Long, IElement> child : elements.entrySet()) {
			Long elementId = child.getKey();
			element = child.getValue();
			ElementKind elementKind = element.getElementKind();
			// Remember parents
			if (considerParentKinds.contains(elementKind)) {
				this.unprocessedElementsWithSignificantChildren.add(elementId);
			}
			// If already processed, don't add it
			if (this.processedElements.containsKey(elementId)) {
				continue;
			}
			// If considered child kind is excluded: don't add as child
			if (ignoreChildrenKinds.contains(elementKind)) {
				continue;
			}
			this.unprocessedElements.put(elementId, element.getDomainId());
		}
	}

	/**
	 * This method extracts all parents of unprocessed Elements
	 * which can be found using the given ParentHierarchy instance.
	 * @param parentHierarchy
	 * 			in this hierarchy are all known parents of elements from model
	 * @return
	 * 			Set of parent Ids which have to retrieved from DB
	 */
	private Set<Long> extractUnprocessedParents(ParentHierarchy parentHierarchy) {
		Long parentId;
		Long elemId;
		HashSet<Long> uparents = new HashSet<Long>();

		for (Long id : this.unprocessedElements.keySet()) {
			elemId = id;
			// Walks up the whole chain. Already processed ancestors are skipped, but the walk
			// continues above them.
			for (parentId = parentHierarchy.getParentId(elemId); parentId != null; parentId = parentHierarchy
					.getParentId(parentId)) {
				// Stop if domain id is unknown
				Long domainId = parentHierarchy.getModelDomain(parentId);
				// The walk stops at the first ancestor without a known model domain, so ancestors
				// above it are not collected.
				if (domainId == null) {
					break;
				}
				if (!(this.processedElements.containsKey(parentId))) {
					uparents.add(parentId);
				}
			}
		}
		return uparents;
	}
}
