/*
 * Keeps a moved Groovy script's package naming in step with its new parent. The base move runs
 * first; the hook then reads the script attachment's content, derives the new parent's full name
 * and, if the rewritten text differs, adds a blob change to the save context. It runs whenever the
 * parent actually changed and ignores refactorOthers.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifyBlobData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.GroovyRefactoring;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

public class MoveGroovyScriptAdapter extends MoveAdapter {

	public MoveGroovyScriptAdapter(String sessionId, ModelElement modelElement, SaveContext ctx, AuthAccess authAccess) {
		super(sessionId, modelElement, ctx, authAccess);
	}

	@Override
	protected void refactorAfterMove(IElementVersionPO newParent, IElementVersionPO toMove, String oldParentXmlId,
			boolean refactorOthers) {
		XmAttachmentPO scriptPO = getDetail(toMove);
		XmSharedReadonlyBlobPO blob = scriptPO.getContent();
		String content = blob.getContentAsString();
		// A null or empty script has nothing to rewrite, and no blob change is added.
		if ((content == null) || content.isEmpty()) {
			return;
		}
		Long parentId = IdUtilPO.asPO(newParent);
		String pkgFullname = modelElement.getFullname(parentId, new FullnameStringBuilder());
		String newContent = GroovyRefactoring.maintainGroovyPackageClassName(content, null, pkgFullname);
		// Unchanged text adds no blob modification, so a script whose package already matches is
		// left alone.
		if (!content.equals(newContent)) {
			Long elementId = IdUtilPO.asPO(toMove);
			ModifyBlobData mbd = new ModifyBlobData(blob, elementId, newContent);
			ctx.addAffectedBlob(mbd);
		}
	}

	/**
	 * Uses the element directly when it is already the attachment detail; otherwise loads the
	 * detail by id as a SCRIPT kind, which requires the element to be a script.
	 */
	private XmAttachmentPO getDetail(IElementVersionPO element) {
		if (element instanceof XmAttachmentPO) {
			return (XmAttachmentPO)element;
		}
		Long elementId = IdUtilPO.asPO(element);
		return (XmAttachmentPO)(modelElement.getElementDetailPOById(elementId, ElementKind.SCRIPT));
	}

}
