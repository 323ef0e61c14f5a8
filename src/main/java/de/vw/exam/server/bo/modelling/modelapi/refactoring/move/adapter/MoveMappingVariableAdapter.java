/*
 * Re-points references after a variable mapping has been moved under a new parent, but only when
 * the caller asks for other elements to be refactored. It first passes four suffixed forms of the
 * moved element's XML id, together with the old and new parent ids, to the inherited
 * refactorReferences. It then finds every variable-mapping detail related to the moved element.
 * For each one the caller may write, a single VariableMappingRefactoring moves it to the new
 * class.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ClassRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.VariableMappingRefactoring;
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
 * Moves a VariableMapping into a new class.
 */
public class MoveMappingVariableAdapter extends MoveElementWithOrdinalAdapter {

	public MoveMappingVariableAdapter(@NonNull String sessionId,
			@NonNull ModelElement modelElement,
			@NonNull SaveContext ctx, @NonNull AuthAccess authAccess, @NonNull ClassRefactoring cr) {
		super(sessionId, modelElement, ctx, authAccess, cr);
	}

	@Override
	protected void refactorAfterMove(@NonNull IElementVersionPO newParent,
			@NonNull IElementVersionPO toMove, @NonNull String oldParentXmlId, 
				boolean refactorOthers) {
		// With refactorOthers false the method does nothing, so the move is left without any
		// follow-up changes.
		if (refactorOthers) {
			String newParentXmlId = IdUtilPO.asXML(newParent);
			Long poId = IdUtilPO.asPO(toMove);
			Set<String> elementXmlIds = new HashSet<>();
			String xmlId = IdUtil.asXML(poId);
			// The set holds the moved element's XML id with four fixed suffixes; e.g. an id X
			// gives X_Mg, X_Mn, X_Ms and X_Me. All four go to refactorReferences in one call.
			elementXmlIds.add(xmlId+"_Mg");
			elementXmlIds.add(xmlId+"_Mn");
			elementXmlIds.add(xmlId+"_Ms");
			elementXmlIds.add(xmlId+"_Me");
			this.refactorReferences(newParentXmlId, elementXmlIds, poId, oldParentXmlId);

			Map<Long, XmElementDetailPO> vms = modelElement.findElementDetailRelatedTo(
					IdUtil.asPOSet0(poId), RelationKind.VARIABLE_MAPPING_TO_VARIABLE, ElementKind.VARIABLE_MAPPING);
			// Adds the parents of the found mappings to the caller's parent hierarchy before the
			// isWritable checks in the loop below run.
			modelElement.addParentHierarchy(vms.keySet(), authAccess.getParentHierarchy(), true);
			VariableMappingRefactoring vmr = new VariableMappingRefactoring(modelElement, ctx);
			for(Map.Entry<Long, XmElementDetailPO> entry: vms.entrySet()) {
				XmElementDetailPO related = entry.getValue();
				// Mappings the caller cannot write are skipped without an error, so the follow-up
				// changes can cover only part of the related mappings.
				if (!authAccess.isWritable(IdUtilPO.asPO(related))) { continue; }
				IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, related);
				vmr.moveToNewClass(fullName, related, newParentXmlId, xmlId);
			}
		}
	}

}
