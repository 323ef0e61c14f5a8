/*
 * Moves a package under a new parent after running three checks in a fixed order: the inherited
 * container-type check, a cycle check and a domain check. Each check is given the new parent's
 * full name for its error. The two checks shown here throw IllegalParameterException with
 * RejectedOperation.MOVE. Only after all three pass does move call the inherited moveToNewParent,
 * so a rejected move never reaches it.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.IllegalParameterException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Moves Packages into Packages.
 */
public class MovePackageAdapter extends MoveAdapter {

	public MovePackageAdapter(@NonNull String sessionId,
			@NonNull ModelElement modelElement,
			@NonNull SaveContext ctx, @NonNull AuthAccess authAccess) {
		super(sessionId, modelElement, ctx, authAccess);
	}

	/**
	 * Moves the element.
	 */
	@Override
	public void move(@NonNull IElementVersionPO newParent, 
			@NonNull IElementVersionPO toMove, @NonNull Collection<String> siblingNames, boolean refactorOthers) {
		IFullNameFetcher parentFn = new FullNameModelElementFetcher(modelElement, IdUtilPO.asPO(newParent));
		checkContainerTypes(parentFn, newParent, toMove);
		checkParentCycles(parentFn, newParent, toMove);
		checkContainsDomain(parentFn, newParent, toMove);
		this.moveToNewParent(newParent, toMove, siblingNames);
	}

	/**
	 * Runs the domain check only when getContainedPOs finds a kind from MODEL_DOMAINS among the
	 * elements of the package being moved.
	 */
	private void checkContainsDomain(IFullNameFetcher parentFullName, @NonNull IElementVersionPO newParent,
			@NonNull IElementVersionPO toMove) {
		Collection<Long> toMoveIds = IdUtilPO.asPOSet0(toMove);
		// In that case the new parent, passed as elementWithoutDomain, must not carry a domain id.
		if (!modelElement.getContainedPOs(toMoveIds, ElementKindUtil.MODEL_DOMAINS, false).isEmpty()) {
			this.checkInDomain(parentFullName, newParent);
		}
	}

	/**
	 * Throws IllegalParameterException if the given element already belongs to a ModelDomain.
	 * 
	 * @param domainFullName
	 * @param elementWithoutDomain
	 */
	protected void checkInDomain(IFullNameFetcher domainFullName, IElementVersionPO elementWithoutDomain) {
		// Any non-null domain id on the element passed in rejects the move; the full name in the
		// exception is the one checkContainsDomain received for the new parent.
		if (elementWithoutDomain.getDomainId() != null) {
			throw new IllegalParameterException(RejectedOperation.MOVE, 
					"A Domain cannot be moved under another domain", domainFullName);
		}
	}

	
	/**
	 * Throws IllegalParameterException if new parent of toMove is toMove or a child of toMove.
	 * 
	 * @param parentFullName
	 * @param newParent
	 * @param toMove
	 */
	protected void checkParentCycles(@NonNull IFullNameFetcher parentFullName,
			@NonNull IElementVersionPO newParent, @NonNull IElementVersionPO toMove) {
		Long newParentId = IdUtilPO.asPO(newParent);
		Long toMoveId = IdUtilPO.asPO(toMove);
		
		// A move onto itself is caught before the walk, because the walk below compares only the
		// ancestors of the new parent.
		if (newParentId.equals(toMoveId)) {
			throw new IllegalParameterException(RejectedOperation.MOVE, "A Package cannot be moved to itself", 
					parentFullName);
		}
		
		// Climbs the caller's parent hierarchy from the new parent until IdUtil.isNull reports the
		// id as null. If toMove is any ancestor, the move is rejected. Example: toMove 5, new
		// parent 9, chain 9 → 7 → 5; the first step yields 7, the second yields 5 and throws.
		while(!IdUtil.isNull(newParentId)) {
			newParentId = authAccess.getParentHierarchy().getParentId(newParentId);
			if (toMoveId.equals(newParentId)) {
				throw new IllegalParameterException(RejectedOperation.MOVE, 
						"A Package cannot be moved to its own child", parentFullName);
			}
		}
	}

}
