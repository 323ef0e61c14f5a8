/*
 * Operation adapter that reports no additional element versions to delete; the delete action
 * itself comes from DeleteAdapter.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;

import java.util.Collections;
import java.util.List;

public class DeleteOperationAdapter extends DeleteAdapter {

	public DeleteOperationAdapter(String sessionId, SaveContext ctx, AuthAccess authAccess) {
		super(sessionId, ctx, authAccess);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<XmElementVersionPO> getAdditionalPOsToDelete(Long operationPoId) {
		// The raw Collections.EMPTY_LIST needs the unchecked suppression to match the typed
		// return.
		return Collections.EMPTY_LIST;
	}

}
