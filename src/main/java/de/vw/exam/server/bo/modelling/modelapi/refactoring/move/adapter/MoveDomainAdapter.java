/*
 * Replaces the base move with a check-then-move sequence: container kind, parent cycles and domain
 * membership are each validated against the new parent before the inherited moveToNewParent runs.
 * The parent's full name comes from the model element instead of the authorization hierarchy. The
 * result of moveToNewParent and the refactorOthers flag are not used, and refactorAfterMove is not
 * called from here.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Collection;

public class MoveDomainAdapter extends MovePackageAdapter {

	public MoveDomainAdapter(String sessionId, ModelElement modelElement, SaveContext ctx, AuthAccess authAccess) {
		super(sessionId, modelElement, ctx, authAccess);
	}

	@Override
	public void move(IElementVersionPO newParent, IElementVersionPO toMove, Collection<String> siblingNames, boolean refactorOthers) {
		Long newParentId = IdUtilPO.asPO(newParent);
		IFullNameFetcher parentFullName = new FullNameModelElementFetcher(modelElement, newParentId);
		checkContainerTypes(parentFullName, newParent, toMove);
		checkParentCycles(parentFullName, newParent, toMove);
		checkInDomain(parentFullName, newParent);
		moveToNewParent(newParent, toMove, siblingNames);
	}
}
