/*
 * Renames model elements and operation arguments. Every changed element and rewritten blob is
 * collected in a SaveContext supplied by the caller instead of being saved. rename dispatches each
 * id by ElementType. Persistent elements go through renamePO, which makes the name unique and then
 * lets refactor adjust dependent content such as Groovy script text or test compositions below
 * legacy main flows. Arguments are renamed inside the operation structure of their owning detail.
 * Model domains without a version are left to a second pass that runs after all other ids are
 * handled.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.rename;

import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifyBlobData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.GroovyRefactoring;
import de.vw.exam.server.common.modelling.util.NameCreatorUtil;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.ElementType;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Checks;

/**
 * Helper class to rename elements. 
 */
public class ElementBaptizer {
	/**
	 * Used when preparing POs for modification and when looking up version pickers.
	 */
	private final String sessionId;
	private final IModelElement modelElement;
	/**
	 * Used only to find the version picker for deferred model domains.
	 */
	private final IVersionConfigAPI vcAPI;
	
	public ElementBaptizer(String sessionId, IModelElement me, IVersionConfigAPI vcAPI) {
		this.sessionId = sessionId;
		this.modelElement = me;
		this.vcAPI = vcAPI;
	}
	
	/**
	 * Renames the given elements.
	 * @param ctx SaveContext where the renamed PO and Blobs (Argument, Script) shall be added.  
	 * @param idsToName key id, value new name
	 * @return ctx
	 */
	public SaveContext rename(SaveContext ctx, Map<String, String> idsToName) {
		// Collects ids of model domains that renamePO could not rename in the first pass.
		List<String> domainsToRenameLater = new ArrayList<>(0);
		for (Map.Entry<String,String> entry: idsToName.entrySet()) {
			String id = entry.getKey();
			String name = entry.getValue();
			Long elementId = IdUtil.asPO(id);
			IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, elementId);
			// The element type is taken from the id string itself; any type other than PO or
			// ARGUMENT is rejected.
			ElementType elementType = ElementType.getFromId(id);
			if (elementType == ElementType.PO) {
				renamePO(ctx, elementId, name, id, domainsToRenameLater);
			} else if (elementType == ElementType.ARGUMENT) {
				IElementVersionPO elementVersionPO = renameArgument(elementId, id, fullName, name);
				ctx.addModifyElement(elementVersionPO);
			} else {
				throw new IllegalOperationException(RejectedOperation.RENAME, fullName);
			}
		}
		for (String id : domainsToRenameLater) {
			// model domains without a version: rename them in the single latest version picker
			Long domainId = IdUtil.asPO(id);
			List<XmVersionPickerPO> pickers = vcAPI.getVersionPickers(sessionId, domainId, VersionPickerKind.LATEST.getSingleton(), false);
			// Zero or several latest pickers leave the branch open, so the rename is refused
			// rather than guessed.
			if (pickers.size() != 1) {
				throw new OperationNotPossibleException(RejectedOperation.RENAME,
						id, "Add this ModelDomain to a ModelConfiguration to determine the branch where to rename it!");
			}
			XmVersionPickerPO picker = pickers.get(0);
			// The found picker is added to the caller context before renamePO runs, so the lookup
			// happens with it present.
			CallerContext.addVersionPicker(CallerContextExtended.makeVersionPicker(picker, true));
			String name = idsToName.get(id);
			// A null list stops renamePO from deferring the domain a second time.
			renamePO(ctx, domainId, name, id, null);
		}
		
		return ctx;
	}

	/**
	 * If the element is already in ctx, that instance is reused and is not prepared again. This
	 * way several changes in one SaveContext act on the same PO.
	 */
	private void renamePO(SaveContext ctx, Long elementId, String name, String id, List<String> domainsToRenameLater) {
		IElementVersionPO elementVersionPO = ctx.getModifyElement(elementId);
		if (elementVersionPO == null) {
			IElement element = modelElement.findElementById(elementId, null, false);
			// A model domain without a version is only queued here; it is renamed in the second
			// pass of rename.
			if (!element.hasVersion() && ElementKindUtil.MODEL_DOMAINS.contains(element.getElementKind())
					&& domainsToRenameLater != null) {
				domainsToRenameLater.add(id);
				return;
			}
			elementVersionPO = element.getVersion();
			PreparePOModification.prepare(sessionId, elementVersionPO);
		}
		// Nothing is changed or added to ctx when the unique name equals the current name.
		String uniqueName = modelElement.makeNameUnique(name, elementVersionPO);
		String oldName = elementVersionPO.getName();
		if (!uniqueName.equals(oldName)) {
			elementVersionPO.setName(uniqueName);
			refactor(ctx, elementVersionPO, uniqueName);
			ctx.addModifyElement(elementVersionPO);
		}
	}

	private void refactor(SaveContext ctx, IElementVersionPO element, String newName) {
		// For scripts, the Groovy package and class name inside the content follow the new name.
		if (element.getElementKind() == ElementKind.SCRIPT) {
			Long elementId = IdUtilPO.asPO(element);
			XmAttachmentPO scriptPO = (XmAttachmentPO) modelElement.getElementDetailPOById(elementId, 
					ElementKind.SCRIPT);
			XmSharedReadonlyBlobPO blob = scriptPO.getContent();
			String content = blob.getContentAsString();
			// Null or empty script content gives nothing to rewrite.
			if (content == null || 
					content.isEmpty()) { return; }
				
			String newContent = GroovyRefactoring.maintainGroovyPackageClassName(content, newName, null);
			// A blob change is recorded only if the Groovy rewrite changed the text.
			if (!content.equals(newContent)) {
				ModifyBlobData mbd = new ModifyBlobData(blob, elementId, newContent);
				ctx.addAffectedBlob(mbd);
			}
		} else if (ElementKindUtil.LEGACY_MAIN_FLOW_KINDS.contains(element.getElementKind())) {
			Long elementId = IdUtilPO.asPO(element);
			List<XmElementVersionPO> containedElements =  modelElement.findElementVersionPOChildren(elementId);
			for (XmElementVersionPO containedElement : containedElements) {
				// Every TEST_COMPOSITION child of a legacy main flow is renamed to the new name
				// plus "_COMP"; e.g. "Flow1" gives "Flow1_COMP".
				if (containedElement.getElementKind() == ElementKind.TEST_COMPOSITION) {
					PreparePOModification.prepare(sessionId, containedElement);
					containedElement.setName(newName+"_COMP");
					ctx.addModifyElement(containedElement);
				}
			}
		}
	}

	/**
	 * Returns the prepared detail PO that holds the argument, or null when the unique name equals
	 * the current name.
	 */
	private IElementVersionPO renameArgument(Long elementId, String id, IFullNameFetcher fullName, String name) {
		XmElementVersionPO elementVersionPO = 
				modelElement.getElementVersionPOById(elementId);
		ElementKind elementKind = Checks.requireNonNull(elementVersionPO.getElementKind());
		XmElementDetailPO detailPO = modelElement.getElementDetailPOById(elementId, elementKind);
		PreparePOModification.prepare(sessionId, detailPO);
		OpOperationSO operationSO = SOGetterSetter.getOperationSO(fullName, detailPO);
		String localId = IdUtil.getLocalId(id);
		List<String> siblingNames = new ArrayList<>();
		// For an operation implementation, the element's own name counts as a taken name, so no
		// argument can receive it.
		if (elementKind == ElementKind.OPERATION_IMPLEMENTATION) {
			siblingNames.add(Checks.requireNonNull(elementVersionPO.getName()));
		}
		OpArgumentSO soToRename = null;
		// The argument is matched by the local part of its id; the names of all other arguments
		// become the taken names.
		for (OpArgumentSO argSO: operationSO.getArgs()) {
			if (argSO.getLocalId().equals(localId)) {
				soToRename  = argSO;
			} else {
				siblingNames.add(argSO.getName());
			}
		}
		if (soToRename == null) {
			throw new NonExistentElementException(id, ElementKind.ARGUMENT);
		}
		
		// calculateFreeName picks a name that does not clash with the taken names.
		String uniqueName = NameCreatorUtil.calculateFreeName(name, siblingNames);
		String oldName = soToRename.getName();
		if (!uniqueName.equals(oldName)) {
			soToRename.setName(uniqueName);
			// Writes the changed operation structure back into the detail PO, because renaming
			// soToRename alone changes only the in-memory structure.
			SOGetterSetter.setOperationSO(fullName, detailPO, operationSO);

			return detailPO;
		}
		return null;
	}
}
