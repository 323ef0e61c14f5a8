package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the target ids of one relation kind for the element being saved. The set drops
 * duplicate ids.
 */
public class RelatedPO {
	private final Set<Long> elementIds = new HashSet<Long>();
	private final RelationKind relationKind;

	public RelatedPO(RelationKind relationKind) {
		super();
		this.relationKind = relationKind;
	}

	public void addPOId(Long elementId) {
		// Null and the null-id value are dropped, so only real targets reach the set.
		if (elementId != null && !IdUtil.isNull(elementId)) {
			elementIds.add(elementId);
		}
	}

	public void addTOId(String elementId) {
		addPOId(IdUtil.asPO(elementId));
	}

	/**
	 * the technical use is responsible to not modify this set! period.
	 * 
	 * @return a changeable set of ids that should be committed to the db
	 */
	public Set<Long> getElementIds() {
		return elementIds;
	}

	public RelationKind getRelationKind() {
		return relationKind;
	}

}
