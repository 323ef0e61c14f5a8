/*
 * Moves an event status variable like any ordinal-bearing element. When references are refactored,
 * it searches by the variable's own PO id but replaces two derived XML ids instead of the plain
 * one.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ClassRefactoring;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.HashSet;
import java.util.Set;

public class MoveEventStatusVariableAdapter extends MoveElementWithOrdinalAdapter {

	public MoveEventStatusVariableAdapter(String sessionId, ModelElement modelElement, SaveContext ctx, AuthAccess authAccess, ClassRefactoring cr) {
		super(sessionId, modelElement, ctx, authAccess, cr);
	}

	@Override
	protected void refactorAfterMove(IElementVersionPO newParent, IElementVersionPO toMove, String oldParentXmlId,
			boolean refactorOthers) {
		if (refactorOthers) {
			String newParentXmlId = IdUtilPO.asXML(newParent);
			Long elementPoId = IdUtilPO.asPO(toMove);
			Set<String> elementXmlIds = new HashSet<>();
			String elementXmlId = IdUtil.asXML(elementPoId);
			// For a variable whose XML id is X, the set becomes {X_Eg, X_Es}; the plain X is not
			// included, so only references in these two suffixed forms are rewritten.
			elementXmlIds.add(elementXmlId + "_Eg");
			elementXmlIds.add(elementXmlId + "_Es");
			refactorReferences(newParentXmlId, elementXmlIds, elementPoId, oldParentXmlId);
		}
	}

}
