package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ids are kept only for relation kinds registered beforehand. addPOId with a null or unregistered
 * kind finds no RelatedPO and is silently ignored.
 */
public class RelatedPOs {
	private final Map<RelationKind, RelatedPO> relatedPOs = new HashMap<RelationKind, RelatedPO>();

	/**
	 * Holds the same kinds as the keys of relatedPOs, so a copy can be handed out without exposing
	 * the map.
	 */
	private final EnumSet<RelationKind> relevantRelationKinds = EnumSet.noneOf(RelationKind.class);

	// ---- managing the relation kinds ----

	/**
	 * @return change safe clone for all relations that are handled per element.
	 */
	public EnumSet<RelationKind> getRelationKinds() {
		// Callers may retainAll or addAll on the result without changing the registered kinds.
		return relevantRelationKinds.clone();
	}

	/**
	 * call this to setup the service BEFORE calling {@link #addPOId(RelationKind, Long)}
	 * 
	 * @param relationKinds
	 *            the set of relation kinds that we are interested in.
	 */
	public void addRelationKinds(Set<RelationKind> relationKinds) {
		for (RelationKind relationKind : relationKinds) {
			addRelationKind(relationKind);
		}
	}

	/**
	 * call this to setup the service BEFORE calling {@link #addPOId(RelationKind, Long)}
	 * 
	 * @param relationKind
	 *            the relation kind that we are interested in.
	 */
	public void addRelationKind(RelationKind relationKind) {
		if (relationKind == null) {
			return;
		}
		RelatedPO related = relatedPOs.get(relationKind);
		// Registering a kind twice keeps the existing RelatedPO and the ids already collected.
		if (related == null) {
			relevantRelationKinds.add(relationKind);
			relatedPOs.put(relationKind, new RelatedPO(relationKind));
		}
	}

	// ---- storing values during execution ----

	public void addPOId(RelationKind relationKind, Long elementId) {
		RelatedPO related = relatedPOs.get(relationKind);
		if (related != null) {
			related.addPOId(elementId);
		}
	}

	public void addTOId(RelationKind relationKind, String elementId) {
		addPOId(relationKind, IdUtil.asPO(elementId));
	}

	/**
	 * a collection of all related ids over all relation kinds.
	 * 
	 * @return a new set with all currently stored element ids.
	 */
	public Set<Long> allReferencedIds() {
		// An id referenced under several kinds appears once here. The sets of the RelatedPOs
		// themselves are not touched.
		Set<Long> elementIds = new HashSet<Long>();
		for (RelatedPO relatedPO : relatedPOs.values()) {
			elementIds.addAll(relatedPO.getElementIds());
		}
		return elementIds;
	}

	/**
	 * get the related po for the given relation kind
	 * 
	 * @param relationKind
	 * @return null if the relation kind is not registered or else the related po. Its set of ids must not be modified
	 *         directly.
	 */
	public RelatedPO getRelatedPO(RelationKind relationKind) {
		return relatedPOs.get(relationKind);
	}

}
