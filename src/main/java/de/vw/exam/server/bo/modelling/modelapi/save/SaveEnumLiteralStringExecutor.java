/*
 * Records the relations implied by a default value that points at an enum literal. The literal id
 * parsed from the text goes under the configured regular relation, and the enum that owns that
 * literal goes under TYPE_IS_ENUM. Both go into the current RelatedPOs of SaveExecutorData, which
 * keeps ids only for kinds registered beforehand, so callers register getAffectedRelationTypes
 * first.
 */
package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.common.util.ExpressionUtil;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class SaveEnumLiteralStringExecutor {

	/** a possible relation from the enum literal string value to another element */
	private final RelationKind regularRelation;

	/** the relation types that this executor is responsible for */
	private final Set<RelationKind> affectedRelationTypes;

	public SaveEnumLiteralStringExecutor(RelationKind regularRelation) {
		super();
		// EnumSet.of yields a modifiable set, so the optional regular relation can be added to it
		// next.
		this.affectedRelationTypes = EnumSet.of(RelationKind.TYPE_IS_ENUM);
		this.regularRelation = regularRelation;
		if (regularRelation != null) {
			affectedRelationTypes.add(regularRelation);
		}
	}

	public Set<RelationKind> getAffectedRelationTypes() {
		return affectedRelationTypes;
	}

	/**
	 * reuse this service for the creation of all matched relations
	 */
	public void collectRelations(String textWithLinks, SaveExecutorContext seCtxt,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		String literalIdString = ExpressionUtil.getLiteralIdFromDefaultValue(textWithLinks);
		Long literalId = IdUtil.asPO(literalIdString);

		Long newEnumId = getEnumId(literalId, seCtxt, allPOsById);
		RelatedPOs relatedPOs = seData.getRelatedPOs();
		// When regularRelation is null this add has no effect, because RelatedPOs never registers
		// a null kind; null and null-id values are dropped as well.
		relatedPOs.addPOId(regularRelation, literalId);
		relatedPOs.addPOId(RelationKind.TYPE_IS_ENUM, newEnumId);
	}

	/**
	 * The enum id is the literal's parent id, taken from the batch map first and otherwise loaded;
	 * an unknown literal or one without a version gives null, so nothing is stored for
	 * TYPE_IS_ENUM.
	 */
	private static Long getEnumId(Long literalId, SaveExecutorContext seCtxt, Map<Long, IElementVersionPO> allPOsById) {
		if (!IdUtil.isNull(literalId)) {
			// prefer the already known po, otherwise load the literal
			IElementVersionPO literalPO = allPOsById == null ? null : allPOsById.get(literalId);
			if (literalPO == null) {
				IElement element = seCtxt.getME().getElementById(literalId, ElementKind.ENUM_LITERAL.getSingleton(),
						false);
				if (element.hasVersion()) {
					literalPO = element.getVersion();
				}
			}
			if (literalPO != null) {
				return literalPO.getParentId();
			}
		}
		return null;
	}

}
