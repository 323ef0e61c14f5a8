/*
 * Replaces references to the given ids inside a legacy admin case's duration text with a fixed
 * placeholder and registers the case as modified in the save context.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyAdminCasePO;

public class LegacyACRefactoring {

	private final String sessionId;
	private final SaveContext ctx;

	public LegacyACRefactoring(String sessionId, SaveContext ctx) {
		this.sessionId = sessionId;
		this.ctx = ctx;
	}

	public void replaceTextReferences(XmLegacyAdminCasePO ac, String[] targetIds) {
		String oldVal = ac.getDuration();
		if (oldVal == null) {
			return;
		}
		String newVal = TextRefactoring.replaceReferences(oldVal, targetIds,
				"--:--:--:--");
		// Unchanged text returns early, so a case with no matching reference is neither prepared
		// nor added to the save context.
		if (oldVal.equals(newVal)) {
			return;
		}
		PreparePOModification.prepare(sessionId, ac);// prepare for last
														// modification
		ac.setDuration(newVal);
		ctx.addModifyElement(ac);
	}

}
