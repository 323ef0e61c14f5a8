/*
 * Chooses the extra versions deleted with a stereotype: none during a move, otherwise its tag
 * definitions found through the tag-definition-of-stereotype relation. The deletion itself follows
 * DeleteAdapter.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DeleteStereotypeAdapter extends DeleteAdapter {

	/**
	 * Set once in the constructor; it separates a move, which keeps the tag definitions, from a
	 * real delete.
	 */
	private final CopyDeleteKind copyDeleteKind;
	
	public DeleteStereotypeAdapter(String sessionId, SaveContext ctx, AuthAccess authAccess, CopyDeleteKind copyDeleteKind) {
		super(sessionId, ctx, authAccess);
		this.copyDeleteKind = copyDeleteKind;
	}

	@Override
	public List<XmElementVersionPO> getAdditionalPOsToDelete(Long elementId) {
		if (CopyDeleteKind.isMove(copyDeleteKind)) {
			return Collections.emptyList();
		}
		else {
			// die TagDefinitions des Stereotyps werden mitgeloescht
			Map<Long, XmElementVersionPO> tagDefs  = modelElement.findElementVersionRelatedTo(Collections.singleton(elementId), RelationKind.TAG_DEFINITION_OF_STEREOTYPE, ElementKind.TAG_DEFINITION);
			// Only the map's values are returned, copied into a new modifiable list.
			List<XmElementVersionPO> rval = new ArrayList<XmElementVersionPO>(tagDefs.values());
			return rval;
		}
	}

}
