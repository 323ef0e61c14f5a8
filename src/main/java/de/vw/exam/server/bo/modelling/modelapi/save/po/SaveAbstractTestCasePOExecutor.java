/*
 * Widens the case-level string handling to eight more test-case attributes. The collect phase adds
 * the inherited string executor's relation types when the PO isn't recording or any of the listed
 * features is affected. The parent tests the duration feature against the same types, so a match
 * in either check registers them. The save phase first lets the parent process the duration, then
 * passes each attribute string to the executor in turn.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractTestCasePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SaveAbstractTestCasePOExecutor<T extends XmAbstractTestCasePO> extends SaveAbstractCasePOExecutor<T> {

	private static final Integer IMPLEMENTATION_PRIORITY_FEATURE_ID = 12;
	private static final Integer FUNCTIONAL_REQUIREMENT_FEATURE_ID = 14;
	private static final Integer RISK_EVALUATION_FEATURE_ID = 15;
	private static final Integer TEST_CASE_ID_FEATURE_ID = 16;
	private static final Integer TEST_CASE_STATE_FEATURE_ID = 17;
	private static final Integer TEST_CASE_STATE_COMMENT_FEATURE_ID = 19;
	private static final Integer SYNC_ID_FEATURE_ID = 21;
	private static final Integer VERSION_FEATURE_ID = 25;

	public SaveAbstractTestCasePOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void collectAffectedRelations(@SuppressWarnings("null") T po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);

		// The || chain stops at the first affected feature, so the remaining isFeatureAffected
		// calls are skipped once one matches.
		if (!po.isRecording()
				|| isFeatureAffected(po, IMPLEMENTATION_PRIORITY_FEATURE_ID)
				|| isFeatureAffected(po, FUNCTIONAL_REQUIREMENT_FEATURE_ID)
				|| isFeatureAffected(po, RISK_EVALUATION_FEATURE_ID)
				|| isFeatureAffected(po, TEST_CASE_ID_FEATURE_ID)
				|| isFeatureAffected(po, TEST_CASE_STATE_FEATURE_ID)
				|| isFeatureAffected(po, TEST_CASE_STATE_COMMENT_FEATURE_ID)
				|| isFeatureAffected(po, SYNC_ID_FEATURE_ID)
				|| isFeatureAffected(po, VERSION_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(saveStringWithRelationsExecutor.getAffectedRelationTypes());
		}
	}

	@Override
	public void doSave(IFullNameFetcher fullName, @SuppressWarnings("null") T po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// This tests the same relation types as the parent's duration check, so the duration and
		// these strings share one condition.
		if (seData.isAffected(saveStringWithRelationsExecutor.getAffectedRelationTypes())) {
			// Each attribute string goes through the same executor and the same seData, with one
			// call per attribute in a fixed order.
			saveStringWithRelationsExecutor.collectRelations(po.getImplementationPriority(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getFunctionalRequirement(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getRiskEvaluation(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getTestCaseId(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getTestCaseState(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getTestCaseStateComment(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getSyncId(), seData);
			saveStringWithRelationsExecutor.collectRelations(po.getVersion(), seData);
		}
	}

}
