/*
 * Decides how one element version is deleted and registers the resulting work in the shared
 * SaveContext rather than writing anything itself. deleteElement asks getDeleteAction for a
 * DeleteAction and then does one of four things: marks the version deleted, destroys it with its
 * outgoing relations, unpicks it from the caller's LATEST picker, or destroys it and points the
 * LATEST picked element at the latest published version. The action depends on the element's
 * domain, the number of versions of the element and the number of pickers that reference this
 * version. getAdditionalPOsToDelete is the hook through which subclasses add or drop child
 * versions.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionElementPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionPickerPOAccessor;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class DeleteAdapter {
	
	protected static final VersionPickerKind LATEST_PUBLISHED = VersionPickerKind.LATEST_PUBLISHED;

	protected static final VersionPickerKind LATEST = VersionPickerKind.LATEST;

	protected String sessionId;

	protected SaveContext ctx;

	/**
	 * Created fresh per adapter; subclasses reuse it for relation, child and element lookups.
	 */
	protected ModelElement modelElement;
	
	protected AuthAccess authAccess;

	public DeleteAdapter(String sessionId, SaveContext ctx, AuthAccess authAccess) {
		this.sessionId = sessionId;
		this.ctx = ctx;
		this.modelElement = new ModelElement();
		this.authAccess = authAccess;
	}

	/**
	 * By default returns the child element versions that ModelElement finds for the element, so
	 * the caller can delete them with it.
	 */
	public List<? extends IElementVersionPO> getAdditionalPOsToDelete(Long elementId) {
		return modelElement.findElementVersionPOChildren(elementId);
	}
	
	/**
	 * No case deletes anything directly; each one only hands ids or relations to ctx.
	 */
	public void deleteElement (IElementVersionPO element, Long elementPOId) {
		switch (getDeleteAction(element, elementPOId)) {
		case UNPICK_LATEST:
			unpickLatest(element);
			break;
		case DESTROY_VERSION:
			destroyVersion(elementPOId);
			break;
		// Both steps only queue work in ctx, so running destroyVersion first does not remove the
		// picked element that reassignPicker then looks up.
		case DESTROY_VERSION_AND_REASSIGN_PICKER:
			destroyVersion(elementPOId);
			reassignPicker(element);
			break;
		case MARK_DELETED:
			// Fallback for shared or multi-version elements: only the version id is queued.
			ctx.addVersionToDelete(elementPOId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Acts only when the caller has a LATEST picker for the element's domain; otherwise nothing is
	 * queued.
	 */
	private void unpickLatest (IElementVersionPO element) {
		Long domainId = element.getDomainId();
		VersionPicker latest = CallerContext.getVersionPickerForDomain(domainId);	
		if (latest == null || latest.getPickerKind() != LATEST) {
			return;
		}
		VersionElementPOAccessor vce = new VersionElementPOAccessor(sessionId);
		XmVersionPickedElementPO latestPickedElement = 
			vce.findVersionPickedElement(
					IdUtilPO.asPO(element), 
					IdUtil.asPO(latest.getId()), 
				false);
		// Queues the picked-element row linking this version to the LATEST picker, while the
		// version itself stays.
		ctx.addDeletePicker(latestPickedElement.getId());
	}
	
	private void destroyVersion (Long elementPOId) {
		// Outgoing relations are found with IdUtil.NULLID_PO as target and no set filter, and are
		// queued before the version itself.
		List<XmElementRelationPO> outRefs = modelElement.findRelation(elementPOId, IdUtil.NULLID_PO, (Set) null);
		ctx.addRelationsToDelete(outRefs);
		ctx.addElementToDestroy(elementPOId);
	}
	
	/**
	 * Uses the same LATEST guard as unpickLatest. The replacement version is the one picked by a
	 * LATEST_PUBLISHED picker on the LATEST picker's target branch.
	 */
	private void reassignPicker (IElementVersionPO element) {
		Long domainId = element.getDomainId();
		VersionPicker latest = CallerContext.getVersionPickerForDomain(domainId);
		if (latest == null || latest.getPickerKind() != LATEST) {
			return;
		}
		VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
		Long elementID = IdUtilPO.asPO(element);
		Long latestPickerId = IdUtil.asPO(latest.getId());
		VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
		XmVersionPickedElementPO latestPickedElement =
			vea.findVersionPickedElement(elementID, latestPickerId, false);
		int branchId = latest.getTargetBranchId();
		List<XmVersionPickerPO> pickers = vpa.getVersionPickers(branchId, LATEST_PUBLISHED.getSingleton(), null);
		XmVersionPickedElementPO latestPublishedPickedElement = null;
		// If several LATEST_PUBLISHED pickers are returned, the lookup for the last one wins.
		for (XmVersionPickerPO picker : pickers) {
			if (picker.getPickerKind() == LATEST_PUBLISHED) {
				Long publishedPickerId = IdUtil.asPO(picker.getId());
				latestPublishedPickedElement = vea.findVersionPickedElement(elementID, publishedPickerId, false);
			}
		}
		// Both picked elements are needed; if either is missing, only the destroy remains.
		if (latestPickedElement != null && latestPublishedPickedElement != null) {
			IdObjBranchVersion newVersion = IdUtilPO.asVersion(latestPublishedPickedElement);
			ctx.addPickedElementToReassign(latestPickedElement.getId(), newVersion);
		}
	}
	
	/**
	 * No domain gives DESTROY_VERSION. One version with at most one picker also gives
	 * DESTROY_VERSION. One version with several pickers gives UNPICK_LATEST if the latest
	 * published picked element is deleted. Several versions with at most one picker give
	 * DESTROY_VERSION_AND_REASSIGN_PICKER. For example, 3 versions with 2 pickers fall through to
	 * MARK_DELETED.
	 */
	private DeleteAction getDeleteAction (IElementVersionPO element, Long elementPOId) {
		Long domainId = element.getDomainId();
		if (domainId == null) { // element ist nicht in versionView: keine allgemeine Loesung
			return DeleteAction.DESTROY_VERSION;
		}
		VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
		VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
		List<XmElementVersionPO> versions = vea.getVersions(elementPOId);
		Collection<Long> pickerIds = vpa.getVersionPickersByElementVersionId(element.getId());
		if (versions.size() == 1) { // es existiert nur diese eine Version des Elements
			if (pickerIds.size() <= 1) { // nur eine picking Referenz auf diese Version
				return DeleteAction.DESTROY_VERSION;
			}
			else { // mehr als eine pickende Referenz - Sonderfaelle
				// Stays IdUtil.NULLID_PO when no LATEST picker of the caller matches the domain,
				// and is then used as is in the lookup below.
				Long publishedPickerId = IdUtil.NULLID_PO;
				for (VersionPicker picker : CallerContextExtended.getVersionPickers()) { //TODO was anderes anbieten (LATEST fuer den korr Branch ist falsch)
					if (picker.getPickerKind() == LATEST && domainId.equals(picker.getDomainId())) {
						XmVersionPickerPO publishedPicker = vpa.getVersionPicker(picker.getTargetBranchId(), LATEST_PUBLISHED);
						publishedPickerId = IdUtil.asPO(publishedPicker.getId());
					}
				}
				// verwende Latest Published
				XmVersionPickedElementPO publElement = vea.findVersionPickedElement(elementPOId, publishedPickerId, true);
				// A published version that is present but not deleted falls through to
				// MARK_DELETED.
				if (publElement.isDeleted()) { // latest published vorhanden, aber deleted : unpick latest
					return DeleteAction.UNPICK_LATEST;
				}
			}
		}
		else { // es gibt mehr als nur eine version des Elements
			if (pickerIds.size() <= 1) { // eigener Branch: nur Version auf eigenem branch referenziert auf Element
				return DeleteAction.DESTROY_VERSION_AND_REASSIGN_PICKER;
			}
		}
		return DeleteAction.MARK_DELETED;
	}
	
}
