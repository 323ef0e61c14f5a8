/*
 * Turns the link references found in a text into relation entries on the current save data,
 * sorting each referenced element into a placeholder or a regular relation kind chosen at
 * construction.
 */
package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the logic for extracting references from strings and recording them as relations.
 *
 */
public class SaveStringWithRelationsExecutor {

	private RelationKind regularRelation;
	private RelationKind placeholderRelation;

	/**
	 * Holds the non-null kinds given to the constructor; the getter returns it live, so changes
	 * made by a caller alter it.
	 */
	private Set<RelationKind> affectedRelationTypes = EnumSet.noneOf(RelationKind.class);

	public SaveStringWithRelationsExecutor(RelationKind regularRelation, RelationKind placeholderRelation) {
		this.regularRelation = regularRelation;
		this.placeholderRelation = placeholderRelation;
		if (regularRelation != null) {
			affectedRelationTypes.add(regularRelation);
		}
		if (placeholderRelation != null) {
			affectedRelationTypes.add(placeholderRelation);
		}
	}

	public Set<RelationKind> getAffectedRelationTypes() {
		return affectedRelationTypes;
	}

	public void collectRelations(String textWithLinks, SaveExecutorData seData) {
		RelatedPOs relatedPOs = seData.getRelatedPOs();
		List<String> referencedIds = TextWithLinksUtil.getReferences(textWithLinks);
		for (String id : referencedIds) {
			Long elementId = IdUtil.asPO(id);
			// Placeholder ids take the placeholder kind when one exists; otherwise the regular
			// kind is used, and if that is null the reference is dropped.
			if (placeholderRelation != null && seData.isPlaceholderId(elementId)) {
				relatedPOs.addPOId(placeholderRelation, elementId);
			} else if (regularRelation != null) {
				relatedPOs.addPOId(regularRelation, elementId);
			}
		}
	}

}
