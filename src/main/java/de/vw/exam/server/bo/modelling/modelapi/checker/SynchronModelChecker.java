/*
 * Holds a snapshot of the elements and relations involved in a synchronization and hands it to
 * per-object checkers obtained from POCheckerFactory and RelationCheckerFactory. The constructor
 * derives two indexes from the element map: non-recording elements grouped by parent id, and the
 * ids of deleted elements. checkPO, checkDeletePO and checkRelation each build a fresh checker for
 * one object and run it, which may raise CheckFailedException. The derived indexes are built only
 * once, so they reflect the map as it was at construction.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker;

import de.vw.exam.server.bo.modelling.modelapi.checker.po.IDeletePOChecker;
import de.vw.exam.server.bo.modelling.modelapi.checker.po.IPOChecker;
import de.vw.exam.server.bo.modelling.modelapi.checker.po.POCheckerFactory;
import de.vw.exam.server.bo.modelling.modelapi.checker.relation.IRelationChecker;
import de.vw.exam.server.bo.modelling.modelapi.checker.relation.RelationCheckerFactory;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ecore.util.CollectionUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;

/**
 * Checker to check some inconsistencies in a model equivalent to a TA.
 * Specialized for sycnronization.
 * 
 *
 */
public class SynchronModelChecker {

	private final Map<Long, IElementVersionPO> elementsInTA;
	/**
	 * Non-recording elements of the TA keyed by their parent id; recording elements are left out.
	 */
	private final Map<Long, List<IElementVersionPO>> newChildrenInTA;
	/**
	 * Ids whose entry in the element map is null, that is, deleted elements.
	 */
	private final Set<Long> oldElements;
	private Collection<XmElementRelationPO> newRelations;
	private Collection<IdRelation> oldRelations;
	private ParentHierarchy ph = new ParentHierarchy();

	/**
	 * @param elementsInTA
	 *            Map with all elements which are read from TA. Deleted elements
	 *            are mapped to null.
	 * @param newRelations
	 *            all record relations (in TA) plus all full relations (since
	 *            sync start)
	 * @param oldRelations
	 *            all not yet updated relations
	 */
	public SynchronModelChecker(Map<Long, IElementVersionPO> elementsInTA,
			Collection<XmElementRelationPO> newRelations, Collection<IdRelation> oldRelations) {
		this.elementsInTA = CollectionUtil.nonNull(elementsInTA);
		this.newRelations = newRelations != null ? newRelations : new HashSet<XmElementRelationPO>();
		this.oldRelations = oldRelations != null ? oldRelations : new HashSet<IdRelation>();
		this.oldElements = new HashSet<Long>();
		this.newChildrenInTA = CollectionUtil.newMap(0);
		// Worked example: {1→A with parent 10, not recording; 2→null; 3→B recording} yields
		// newChildrenInTA {10→[A]} and oldElements {2}, and B lands in neither.
		if (elementsInTA != null) {
			for (Map.Entry<Long, IElementVersionPO> entry : elementsInTA.entrySet()) {
				IElementVersionPO element = entry.getValue();
				if (element != null && !element.isRecording()) {
					// A non-recording element without a parent id is rejected here instead of
					// being grouped under a null key.
					Long parentId = Checks.requireNonNull(element.getParentId());
					CollectionUtil.getList(this.newChildrenInTA, parentId, 0).add(element);
				}
				if (element == null) {
					this.oldElements.add(entry.getKey());
				}
			}
		}
	}

	public SynchronModelChecker(Map<Long, IElementVersionPO> elementsInTA,
			Collection<XmElementRelationPO> newRelations, Collection<IdRelation> oldRelations, ParentHierarchy ph) {
		// Replaces the default empty ParentHierarchy created at field initialization.
		this(elementsInTA, newRelations, oldRelations);
		this.ph = ph;
	}

	public void checkPO(IElementVersionPO po, CheckMode mode) throws CheckFailedException {
		IPOChecker poChecker = POCheckerFactory.getPOChecker(po, this.elementsInTA, this.newChildrenInTA);
		poChecker.setMode(mode);
		poChecker.setParentHierarchy(this.ph);
		poChecker.doCheck();
	}

	public void checkDeletePO(IElementVersionPO po) throws CheckFailedException {
		// Delete checks get no mode and work against the not-yet-updated relations.
		IDeletePOChecker checker = POCheckerFactory.getDeletePOChecker(po, this.elementsInTA, this.oldRelations);
		checker.doCheck();
	}

	public void checkRelation(XmElementRelationPO relation, CheckMode mode) throws CheckFailedException {
		// Relation checks see only the deleted element ids, not the element map itself.
		IRelationChecker checker = RelationCheckerFactory.getRelationChecker(relation, this.oldElements,
				this.newRelations, this.oldRelations);
		checker.setMode(mode);
		checker.doCheck();
	}

}
