/*
 * After an enum literal moves, optionally updates the elements whose default values refer to it:
 * operation argument defaults, attribute defaults and parameter defaults, in that order. Each pass
 * finds related elements by the literal's PO id and relation kind, loads their parent hierarchy,
 * then rewrites or re-sets the default through the save context. The move and the ordinal come
 * from MoveElementWithOrdinalAdapter, but its diagram reference rewriting is not run for literals,
 * because this override does not call it.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ClassRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.OperationArgumentRefactoring;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.common.util.ExpressionUtil;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.List;
import java.util.Map;

public class MoveEnumLiteralAdapter extends MoveElementWithOrdinalAdapter {

	public MoveEnumLiteralAdapter(String sessionId, ModelElement modelElement, SaveContext ctx, AuthAccess authAccess, ClassRefactoring cr) {
		super(sessionId, modelElement, ctx, authAccess, cr);
	}

	@Override
	protected void refactorAfterMove(IElementVersionPO newParent, IElementVersionPO toMove, String oldParentXmlId,
			boolean refactorOthers) {
		if (refactorOthers) {
			String newParentXmlId = IdUtilPO.asXML(newParent);
			Long elementPoId = IdUtilPO.asPO(toMove);
			String elementXmlId = IdUtil.asXML(elementPoId);
			// The same one-element id list drives all three lookups.
			List<Long> ids = IdUtil.asPOList0(elementPoId);
			
			refactorArgumentDefaults(newParentXmlId, elementXmlId, ids);
			refactorAttributeDefaults(elementXmlId, ids);
			refactorParameterDefaults(elementXmlId, ids);
		}
	}
	
	private void refactorArgumentDefaults(String newParentXmlId, String elementXmlId, List<Long> ids) {
		Map<Long, XmElementDetailPO> operations = modelElement.findElementDetailRelatedTo(ids,
				RelationKind.OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS.getSingleton(), ElementKindUtil.ELEMENT_OPERATION_PERSISTENT);
		modelElement.addParentHierarchy(operations.keySet(), authAccess.getParentHierarchy(), true);
		OperationArgumentRefactoring oar = new OperationArgumentRefactoring(modelElement, ctx);
		for (Map.Entry<Long, XmElementDetailPO> entry : operations.entrySet()) {
			XmElementDetailPO related = entry.getValue();
			// Argument and attribute owners go through checkWritable, whereas the parameter pass
			// below skips owners that are not writable.
			authAccess.checkWritable(IdUtilPO.asBranch(related), true);
			IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, related);
			// The literal's XML id is passed as both the old and the new value because only its
			// parent changes, so the new parent's XML id is the one argument that differs.
			oar.replaceArgumentDefaultValue(fullName, related, elementXmlId, elementXmlId, newParentXmlId);
		}
	}
	
	private void refactorAttributeDefaults(String elementXmlId, List<Long> ids) {
		Map<Long, XmElementDetailPO> attributes =
				modelElement.findElementDetailRelatedTo(ids, RelationKind.ATTRIBUTE_DEFAULT_VALUE_REFERS, ElementKind.ATTRIBUTE);
		modelElement.addParentHierarchy(attributes.keySet(), authAccess.getParentHierarchy(), true);
		for (Map.Entry<Long, XmElementDetailPO> entry : attributes.entrySet()) {
			Long id = entry.getKey();
			XmElementDetailPO related = entry.getValue();
			authAccess.checkWritable(IdUtilPO.asBranch(related), true);
			String defaultValue = ((XmAttributePO)related).getDefaultValue();
			// Only attributes whose default names exactly this literal are touched; a null
			// extracted id never matches, since equals is called on elementXmlId.
			String val = ExpressionUtil.getLiteralIdFromDefaultValue(defaultValue);
			if (elementXmlId.equals(val)) {
				// An instance registered in ctx is reused only if it is an XmAttributePO;
				// otherwise the fetched detail is prepared and registered, so the cast below
				// holds.
				IElementVersionPO modifyAttr = ctx.getModifyElement(id);
				if (!(modifyAttr instanceof XmAttributePO)) {
					modifyAttr = related;
					PreparePOModification.prepare(sessionId, modifyAttr);
					ctx.addModifyElement(modifyAttr);
				}
				XmAttributePO attr = (XmAttributePO)modifyAttr;
				// do following 2 lines to enforce recalculation of defaults
				attr.setDefaultValue(null);
				// The stored text ends up identical to what it was before.
				attr.setDefaultValue(defaultValue);
			}
		}
	}
	
	private void refactorParameterDefaults(String elementXmlId, List<Long> ids) {
		Map<Long, XmElementDetailPO> parameter =
				modelElement.findElementDetailRelatedTo(ids, RelationKind.PARAMETER_DEFAULT_VALUE_REFERS, ElementKind.PARAMETER);
		modelElement.addParentHierarchy(parameter.keySet(), authAccess.getParentHierarchy(), true);
		for (Map.Entry<Long, XmElementDetailPO> entry : parameter.entrySet()) {
			Long id = entry.getKey();
			XmElementDetailPO related = entry.getValue();
			// Unlike the attribute pass, a parameter that is not writable is skipped here rather
			// than checked.
			if (!authAccess.isWritable(IdUtilPO.asPO(related))) {
				continue;
			}
			String defaultValue = ((XmParameterPO)related).getDefaultValue();
			String val = ExpressionUtil.getLiteralIdFromDefaultValue(defaultValue);
			// The same exact-match rule applies as for attributes: the default must resolve to
			// this literal's XML id.
			if (elementXmlId.equals(val)) {
				IElementVersionPO modifyParam = ctx.getModifyElement(id);
				// The same reuse-or-register rule applies as for attributes, with XmParameterPO as
				// the required type.
				if (!(modifyParam instanceof XmParameterPO)) {
					modifyParam = related;
					PreparePOModification.prepare(sessionId, modifyParam);
					ctx.addModifyElement(modifyParam);
				}
				XmParameterPO attr = (XmParameterPO)modifyParam;
				// do following 2 lines to enforce recalculation of defaults
				attr.setDefaultValue(null);
				attr.setDefaultValue(defaultValue);
			}
		}
	}
}
