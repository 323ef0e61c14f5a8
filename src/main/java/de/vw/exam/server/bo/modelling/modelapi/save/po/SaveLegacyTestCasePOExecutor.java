/*
 * Saves legacy test cases exactly as the abstract test-case executor does; both phases only
 * delegate and add no features or relation types of their own.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyTestCasePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SaveLegacyTestCasePOExecutor extends SaveAbstractTestCasePOExecutor<XmLegacyTestCasePO> {

	public SaveLegacyTestCasePOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}
	
	/**
	 * Overrides only to call the parent, so relation types come from the test-case, case and flow
	 * levels.
	 */
	@Override
	public void collectAffectedRelations(XmLegacyTestCasePO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
	}
		
	@Override
	public void doSave(IFullNameFetcher fullName, XmLegacyTestCasePO po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);
	}
			
}
