/*
 * Moves a model element under a new parent inside a save context, in a fixed order: move checks
 * that the target kind may contain the element, records the old parent's XML id, rewrites parent
 * and name through moveToNewParent, and only then calls the refactorAfterMove hook. Subclasses
 * override moveToNewParent and refactorAfterMove to add ordinals, reference rewriting or script
 * updates, and the base hook does nothing. Changed objects are registered in the shared
 * SaveContext and are not saved here.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.common.exception.ParentKindMismatchException;
import de.vw.exam.server.common.modelling.util.NameCreatorUtil;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.fullname.FullNameParentHierarchyFetcher;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;

public class MoveAdapter {
	
	protected String sessionId;
	protected ModelElement modelElement;
	protected SaveContext ctx;
	protected AuthAccess authAccess;
	
	public MoveAdapter(String sessionId, ModelElement modelElement, SaveContext ctx, AuthAccess authAccess) {
		this.sessionId = sessionId;
		this.ctx = ctx;
		this.modelElement = modelElement;
		this.authAccess = authAccess;
	}

	public void move(IElementVersionPO newParent, IElementVersionPO toMove, Collection<String> siblingNames, boolean refactorOthers) {
		ParentHierarchy ph = authAccess.getParentHierarchy();
		// This fetcher only feeds the exception that checkContainerTypes raises when the kind
		// check fails.
		IFullNameFetcher parentFullName = new FullNameParentHierarchyFetcher(ph, newParent);
		
		checkContainerTypes(parentFullName, newParent, toMove);
		
		// This is read before moveToNewParent, because that call may set the new parent id on
		// toMove itself when toMove is the object registered for modification.
		String oldParentXmlId = IdUtil.asXML(toMove.getParentId());
		
		// A false result means the element already sits under newParent, so no follow-up
		// refactoring runs.
		if (!moveToNewParent(newParent, toMove, siblingNames)) {
			return;
		}
		refactorAfterMove(newParent, toMove, oldParentXmlId, refactorOthers);
	}

	/**
	 * Hook that runs only after a real parent change; it is empty here.
	 */
	protected void refactorAfterMove(IElementVersionPO newParent, IElementVersionPO toMove, String oldParentXmlId,
			boolean refactorOthers) {
	}

	protected boolean moveToNewParent(IElementVersionPO newParent, IElementVersionPO toMove, Collection<String> siblingNames) {
		Long newParentId = IdUtilPO.asPO(newParent);
		Long oldParentId = toMove.getParentId();
		if (Objects.equals(newParentId, oldParentId)) {
			return false;
		}
		Long id = IdUtilPO.asPO(toMove);
		
		// Reuses the object already registered in ctx for this id, so several edits in one save
		// act on one instance; only an unregistered toMove is prepared and added.
		IElementVersionPO modify = ctx.getModifyElement(id);
		if (modify == null) {
			modify = toMove;
			PreparePOModification.prepare(sessionId, modify);
			ctx.addModifyElement(modify);
		}
		modify.setParentId(newParentId);
		String uniqueName = NameCreatorUtil.calculateFreeName(Checks.requireNonNull(modify.getName()), siblingNames);
		// Recording the chosen name lets later moves in the same batch avoid it, so siblingNames
		// must be mutable and shared across those calls.
		siblingNames.add(uniqueName);
		modify.setName(uniqueName);
		return true;
	}

	protected void checkContainerTypes(IFullNameFetcher parentFullName, IElementVersionPO newParent, IElementVersionPO toMove) throws ParentKindMismatchException {
		ElementKind childKind = toMove.getElementKind();
		ElementKind targetKind = newParent.getElementKind();
		// check if target kind is in container type list of childKind
		Set<ElementKind> containerTypes = ElementKindUtil.getDirectContainerTypesPO(childKind);
		// A kind with no direct container set counts as a disallowed target.
		if ((containerTypes == null) || !containerTypes.contains(targetKind)) {
			throw new ParentKindMismatchException(parentFullName, targetKind, childKind);
		}
	}
}
