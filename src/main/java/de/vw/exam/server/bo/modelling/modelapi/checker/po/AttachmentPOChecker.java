/*
 * Adds to the shared element checks the rule that an attachment record must have its type set,
 * checked in a full run or when the type feature changes.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.XmAttachmentKind;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.List;
import java.util.Map;

/**
 * IChecker impl for {@link XmAttachmentPO}
 */
public class AttachmentPOChecker extends AbstractPOChecker {
	
	protected AttachmentPOChecker(IElementVersionPO po, Map<Long, IElementVersionPO> elementsInTA, Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		// detail feature 7: attachment type
		if ((!changedFeaturesOnly()) || isFeatureChanging (7, true)) {
			checkAttachmentTypeNotEmpty ();
		}
	}

	/**
	 * Casts the checked element to XmAttachmentPO, so this checker must be built only for
	 * attachment records.
	 */
	private void checkAttachmentTypeNotEmpty() throws CheckFailedException {
		XmAttachmentKind attachmentType = ((XmAttachmentPO)this.element).getAttachmentType();
		if (attachmentType == null) {
			throw super.fail("Type of Attachment not set");
		}
	}
}
