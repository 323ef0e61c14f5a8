/*
 * Saves test campaign POs through the generic SavePOExecutor path and then, if needed, through a
 * SaveTestCampaignSOExecutor for the TPTestCampaignSO. The relation types that executor reports
 * serve two purposes. collectAffectedRelations adds them to seData's related POs. doSave checks
 * them to decide whether the SO stage runs, so both methods must use the same SO executor and the
 * same seData. The superclass step always runs first in each override.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveTestCampaignSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * @see SavePOExecutor
 * 
 * 
 */
public class SaveTestCampaignPOExecutor extends SavePOExecutor<XmTestCampaignPO> {

	private static final Integer IMPLEMENTATION_FEATURE_ID = 5;
	/**
	 * @see SaveTestCampaignSOExecutor
	 */
	private SaveTestCampaignSOExecutor saveTestCampaignSOExecutor;

	/**
	 * C'tor.
	 * 
	 * @param seCtxt
	 */
	public SaveTestCampaignPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
		// Given this PO executor and kept for the object's whole life; one instance handles every
		// campaign this executor saves.
		this.saveTestCampaignSOExecutor = new SaveTestCampaignSOExecutor(this);
	}

	/**
	 * @see SaveTestCampaignSOExecutor#getAffectedRelationTypes()
	 */
	@Override
	public void collectAffectedRelations(XmTestCampaignPO po, SaveExecutorData seData) {

		super.collectAffectedRelations(po, seData);

		// If the PO is not recording, the types are always added. If it is recording, they are
		// added only when feature IMPLEMENTATION_FEATURE_ID (5) is affected.
		if (!po.isRecording() || this.isFeatureAffected(po, IMPLEMENTATION_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(
					this.saveTestCampaignSOExecutor.getAffectedRelationTypes());
		}
	}

	/**
	 * @see TPTestCampaignSO
	 */
	@Override
	public void doSave(IFullNameFetcher fullName, XmTestCampaignPO po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// The SO is fetched through SOGetterSetter and saved only when seData reports these types
		// affected, and always after the base save.
		if (seData.isAffected(this.saveTestCampaignSOExecutor.getAffectedRelationTypes())) {
			TPTestCampaignSO tpSO = SOGetterSetter.getTestCampaignSO(fullName, po);
			this.saveTestCampaignSOExecutor.doSave(fullName, po, tpSO, seData);
		}
	}
}
