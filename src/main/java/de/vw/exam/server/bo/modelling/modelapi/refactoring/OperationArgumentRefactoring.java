/*
 * Removes or redirects references to a model element inside the argument defaults of an
 * operation's structured data. Both public methods first fetch the operation SO through getSO.
 * getSO reuses one already registered in the shared SaveContext, or loads it from the element
 * detail and registers it for saving, so repeated calls on the same operation edit one object.
 * Each argument's literal, enum type and free-text default are then checked in turn.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

public class OperationArgumentRefactoring {

	private final IModelElement modelElement;
	private final SaveContext ctx;

	public OperationArgumentRefactoring(IModelElement modelElement,
			SaveContext ctx) {
		this.modelElement = modelElement;
		this.ctx = ctx;
	}

	/**
	 * An argument's default literal may be null; the literal check then does not match.
	 */
	public void removeFromArgumentDefaultValue(IFullNameFetcher fullName,
			IElementVersionPO source, String refId) {
		OpOperationSO so = getSO(fullName, source);
		for (OpArgumentSO arg : so.getArgs()) {
			String ref = arg.getDefaultLiteral();
			// A matching literal clears the enum type too, so the pair is removed together.
			if (ref != null && ref.equals(refId)) {
				arg.setDefaultLiteral(null);
				arg.setEnumType(null);
			}
			ref = arg.getEnumType();
			// the enum type may have been cleared above
			if (ref != null && ref.equals(refId)) {
				arg.setEnumType(null);
				arg.setDefaultLiteral(null);
			}
			ref = arg.getDefaultValue();
			// The free-text default is passed through TextRefactoring with an empty replacement
			// for refId.
			ref = TextRefactoring.replaceReferences(ref, refId, "");
			arg.setDefaultValue(ref);
		}
	}

	public void replaceArgumentDefaultValue(IFullNameFetcher fullName,
			IElementVersionPO source, String oldRefId, String newRefId,
			String newRefEnumId) {
		OpOperationSO so = getSO(fullName, source);
		for (OpArgumentSO arg : so.getArgs()) {
			String ref = arg.getDefaultLiteral();
			// Only the literal is checked here; an argument whose enum type alone equals oldRefId
			// keeps that enum type.
			if (ref != null && ref.equals(oldRefId)) {
				arg.setDefaultLiteral(newRefId);
				arg.setEnumType(newRefEnumId);
			}
			ref = arg.getDefaultValue();
			ref = TextRefactoring.replaceReferences(ref, oldRefId, newRefId);
			arg.setDefaultValue(ref);
		}
	}

	private OpOperationSO getSO(IFullNameFetcher fullName,
			IElementVersionPO element) {
		Long id = IdUtilPO.asPO(element);
		OpOperationSO op = (OpOperationSO) ctx.getSO(OpOperationSO.class, id);
		// On a miss, the SO is loaded from the detail and registered with the detail's lock value
		// in ModifySOData, so the save context writes it back and later calls find it.
		if (op == null) {
			XmElementDetailPO detail;
			if (element instanceof XmElementDetailPO) {
				detail = (XmElementDetailPO) element;
			} else {
				detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element),
						element.getElementKind());
			}
			op = SOGetterSetter.getOperationSO(fullName, detail);
			ModifySOData<OpOperationSO> msod = new ModifySOData<OpOperationSO>(
					id, op, detail.getLockv2());
			ctx.addModifySOData(msod);
		}
		return op;
	}

}
