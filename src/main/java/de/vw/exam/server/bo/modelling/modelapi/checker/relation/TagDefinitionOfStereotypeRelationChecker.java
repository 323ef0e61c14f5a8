package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checker for no duplicate TagDefinition On Stereotype
 */
public class TagDefinitionOfStereotypeRelationChecker extends AbstractRelationChecker {
	private final Collection<IdRelation> oldRelations;
	private final Collection<Long> oldElements;

	/**
	 * Constructor
	 * @param relation Created Relation
	 * @param oldElements old elements
	 * @param oldRelations old relations
	 */
	public TagDefinitionOfStereotypeRelationChecker(XmElementRelationPO relation, Collection<Long> oldElements, Collection<IdRelation> oldRelations) {
		super(relation);
		this.oldElements = oldElements;
		this.oldRelations = oldRelations;
	}

	/** {@inheritDoc} */
	@Override
	protected void checkSpecific() throws CheckFailedException {
		// Exception is intended!
		checkDuplicateTagDefinition();
	}

	private void checkDuplicateTagDefinition() throws CheckFailedException {
		// The relation runs from the tag definition to the stereotype, so "to" gives the
		// stereotype and "from" the new tag definition.
		Long stereotypeId = IdUtilPO.toAsPO(relation);
		Long tagDefinitionId = IdUtilPO.fromAsPO(relation);

		// Retrieve the name of the TagDefinition
		IElement tagDefinitionPO = modelElement.getElementById(tagDefinitionId, ElementKind.TAG_DEFINITION.getSingleton(), false);
		// A tag definition without a version has no name to compare, so the check is skipped.
		if (!tagDefinitionPO.hasVersion()) {
			/* No version, currently not commited */
			return;
		}
		String name = tagDefinitionPO.getName();
		// Collects the tag-definition relations that end at this stereotype; the new relation's
		// own source is excluded later by id.
		List<XmElementRelationPO> siblings = modelElement.findRelation(Collections.EMPTY_LIST, Arrays.asList(new Long[] { stereotypeId }), RelationKind.TAG_DEFINITION_OF_STEREOTYPE);
		Set<IdRelation> siblingSet = IdUtilPO.idAsRelSet1(siblings);
		// Relations removed in the same change no longer count as siblings.
		siblingSet.removeAll(oldRelations);

		// Filter out all elements that are indeed already deleted
		// Warning: This is not the same as filtering out all 'oldRelations', since there may be further relations between the same two elements
		Iterator<IdRelation> it = siblingSet.iterator();
		while (it.hasNext()) {
			IdRelation idrel = it.next();
			// Drops siblings whose tag definition is itself being deleted, even if the relation to
			// it is not in oldRelations.
			if (oldElements.contains(IdUtilPO.fromAsPO(idrel))) {
				it.remove();
			}
		}

		Map<Long, IElement> siblingPOs = modelElement.getElementById(IdUtilPO.fromAsPOSet1(siblingSet), ElementKind.TAG_DEFINITION.getSingleton(), false);
		for (IElement sibling : siblingPOs.values()) {
			if (!sibling.hasVersion()) {
				/* No version, currently not commited */
				continue;
			}

			XmElementVersionPO tagDefPO = sibling.getVersion();
			// Names are compared case-sensitively, and a match only fails when it belongs to a
			// different tag definition.
			if (tagDefPO.getName().equals(name) && !tagDefinitionId.equals(IdUtilPO.asPO(tagDefPO))) {
				fail(stereotypeId, "Stereotype may not have two TagDefinitions with Name '" + name + "'.");
			}
		}
	}
}
