/*
 * Re-points references after a parameter has been moved under a new parent, but only when the
 * caller asks for other elements to be refactored. One suffixed form of the moved element's XML id
 * goes to the inherited refactorReferences together with the old and new parent ids. Parameter
 * sets linked to the parameter are then found, and each one the caller may write is moved to the
 * new class. A single ParameterSetRefactoring, created once per call, does these moves.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ClassRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ParameterSetRefactoring;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Moves a Parameter into a new class.
 */
public class MoveParameterAdapter extends MoveElementWithOrdinalAdapter {

	public MoveParameterAdapter(@NonNull String sessionId,
			@NonNull ModelElement modelElement,
			@NonNull SaveContext ctx, @NonNull AuthAccess authAccess, @NonNull ClassRefactoring cr) {
		super(sessionId, modelElement, ctx, authAccess, cr);
	}


	@Override
	protected void refactorAfterMove(@NonNull IElementVersionPO newParent,
			@NonNull IElementVersionPO toMove, @NonNull String oldParentXmlId, 
				boolean refactorOthers) {
		if (refactorOthers) {
			String newParentXmlId = IdUtilPO.asXML(newParent);
			Long poId = IdUtilPO.asPO(toMove);
			Set<String> xmlIds = new HashSet<>();
			String xmlId = IdUtil.asXML(poId);
			// Only one suffixed id is passed here; e.g. an id X gives X_Pg.
			xmlIds.add(xmlId+"_Pg");
			this.refactorReferences(newParentXmlId, xmlIds, poId, oldParentXmlId);

			// Parameter sets are found through the PARAM_TABLE_TO_PARAM relation to the moved
			// parameter's PO id.
			Map<Long, XmElementDetailPO> pss = modelElement.findElementDetailRelatedTo(IdUtil.asPOSet0(poId), RelationKind.PARAM_TABLE_TO_PARAM, 
					ElementKind.PARAMETER_SET);
			ParameterSetRefactoring psr = new ParameterSetRefactoring(modelElement, ctx);
			refactorParameterSet(pss, newParentXmlId, xmlId, psr);
		}
	}
	
	/**
	 * Applies psr to every parameter set the caller may write. The new parent id and the moved
	 * parameter's XML id identify the target class and the parameter.
	 */
	private void refactorParameterSet(Map<Long, XmElementDetailPO> parameterSets, String newParentXmlId, String elementXmlId,
			ParameterSetRefactoring psr) {
		// Adds the parents of the sets to the caller's parent hierarchy before the isWritable
		// checks in the loop run.
		modelElement.addParentHierarchy(parameterSets.keySet(), authAccess.getParentHierarchy(), true);
		for(Map.Entry<Long, XmElementDetailPO> entry: parameterSets.entrySet()) {
			XmElementDetailPO related = entry.getValue();
			// Sets the caller cannot write are skipped without an error.
			if (!authAccess.isWritable(IdUtilPO.asPO(related))) { continue; }
			IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, related);
			psr.moveToNewClass(fullName, related, newParentXmlId, elementXmlId);
		}
	}

}
