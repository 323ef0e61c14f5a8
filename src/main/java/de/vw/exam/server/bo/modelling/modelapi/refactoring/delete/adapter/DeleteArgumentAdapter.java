/*
 * Deletes an argument by editing its owning operation's SO instead of handling the argument's own
 * version. It takes the operation's SO from the save context, or loads and registers it, and then
 * removes the argument whose local id matches. No child versions are reported, and the base delete
 * actions are bypassed.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.XmArgumentVersionPO;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DeleteArgumentAdapter extends DeleteAdapter {

	public DeleteArgumentAdapter(String sessionId, SaveContext ctx, AuthAccess authAccess) {
		super(sessionId, ctx, authAccess);
	}

	@Override
	public List<? extends IElementVersionPO> getAdditionalPOsToDelete(Long elementId) {
		// es gibt noch aber keine Loesung, die Relationen zu loeschen
		return Collections.emptyList();
	}

	@Override
	public void deleteElement(IElementVersionPO element, Long elementPOId) {
		// Any element that is not an XmArgumentVersionPO fails this cast.
		XmArgumentVersionPO argument = (XmArgumentVersionPO)element;
		XmElementVersionPO operation = argument.getOperation();
		Long id = IdUtilPO.asPO(operation);
		IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, id);
		OpOperationSO so = getSO(fullName, id, true);
		Iterator<OpArgumentSO> argIter = so.getArgs().iterator();
		while(argIter.hasNext()) {
			OpArgumentSO arg = argIter.next();
			// Removes only the first argument with a matching local id; with no match the
			// operation stays unchanged.
			if (arg.getLocalId().equals(argument.getArgumentLocalId())) {
				argIter.remove();
				break;
			}
		}
	}
	
	/**
	 * Reuses an SO already held in ctx, so several argument deletions on one operation edit the
	 * same object. Otherwise it loads the persistent operation, builds the SO and wraps it with
	 * the detail's lock value. The wrapper is added to ctx only when addToContext is true.
	 */
	private OpOperationSO getSO(IFullNameFetcher fullName, Long opId, boolean addToContext) {
		OpOperationSO oa = (OpOperationSO)ctx.getSO(OpOperationSO.class, opId);
		if (oa == null) {
			IElement detail = modelElement.getElementById(opId, ElementKindUtil.ELEMENT_OPERATION_PERSISTENT, true);
			oa = SOGetterSetter.getOperationSO(fullName, detail.getDetail());
			ModifySOData<OpOperationSO> msod = new ModifySOData<OpOperationSO>(opId, oa, detail.getDetail().getLockv2());
			if (addToContext) {
				ctx.addModifySOData(msod);
			}
		}
		return oa;
	}

}
