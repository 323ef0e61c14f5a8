/*
 * Refuses to delete a package that contains model domains; otherwise it returns the same child
 * versions as DeleteAdapter, so they are deleted together with the package.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;

import java.util.List;

public class DeletePackageAdapter extends DeleteAdapter {

	public DeletePackageAdapter(String sessionId, SaveContext ctx, AuthAccess authAccess) {
		super(sessionId, ctx, authAccess);
	}
	
	@Override
	public List<? extends IElementVersionPO> getAdditionalPOsToDelete(Long elementId) {
		// Children are looked up before the check but are returned only when no child model domain
		// exists.
		List<? extends IElementVersionPO> toDelete =  super.getAdditionalPOsToDelete(elementId);
		List<IdObjBranchVersion> childDomains = modelElement.getAllChildModelDomainIds(elementId);
		if (!childDomains.isEmpty()) {
			// Any child domain aborts the request, and nothing is added to the delete set.
			throw new IllegalOperationException(RejectedOperation.DELETE, "Package contains ModelDomains. Please delete those ModelDomains separately first.");
		}
		return toDelete;
	}

}
