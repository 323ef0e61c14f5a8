/*
 * Adds a second save stage for system configuration POs on top of the generic PO save in
 * SavePOExecutor. collectAffectedRelations registers the relation types of a
 * SaveSystemConfigSOExecutor in the shared SaveExecutorData. doSave later checks those same types
 * in that data to decide whether to fetch the SCSystemConfigSO and save it. Collection must
 * therefore run on seData before doSave for this class's own registration to trigger the SO stage.
 * Both overrides run the superclass logic first.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSystemConfigSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmSystemConfigurationPO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * @see SavePOExecutor
 * 
 * 
 */
public class SaveSystemConfigPOExecutor extends SavePOExecutor<XmSystemConfigurationPO> {

	private static final Integer ASSIGMNENTS_FEATURE_ID = 5;

	/**
	 * @see SaveSystemConfigSOExecutor
	 */
	private SaveSystemConfigSOExecutor saveSystemConfigSOExecutor;

	/**
	 * C'tor.
	 * 
	 * @param seCtxt
	 */
	public SaveSystemConfigPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
		// Created after super(seCtxt) has finished and given this executor, so one SO executor is
		// reused for every PO this instance saves.
		this.saveSystemConfigSOExecutor = new SaveSystemConfigSOExecutor(this);
	}

	/**
	 * @see SaveSystemConfigSOExecutor#getAffectedRelationTypes()
	 */
	@Override
	public void collectAffectedRelations(XmSystemConfigurationPO po, SaveExecutorData seData) {

		super.collectAffectedRelations(po, seData);

		// A PO that is not recording always registers the types. A recording PO registers them
		// only if feature ASSIGMNENTS_FEATURE_ID (5) is affected; a recording PO with feature 5
		// untouched adds nothing here.
		if (!po.isRecording() || this.isFeatureAffected(po, ASSIGMNENTS_FEATURE_ID)) {

			/** put all types relevant for assignments resolution */
			seData.getRelatedPOs().addRelationKinds(
					this.saveSystemConfigSOExecutor.getAffectedRelationTypes());
		}
	}

	/**
	 * @see SCSystemConfigSO
	 */
	@Override
	public void doSave(IFullNameFetcher fullName, XmSystemConfigurationPO po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// Checks the same relation types registered during collection, and loads and saves the SO
		// only after the base PO save has run.
		if (seData.isAffected(this.saveSystemConfigSOExecutor.getAffectedRelationTypes())) {
			SCSystemConfigSO scSO = SOGetterSetter.getSystemConfigSO(fullName, po);
			this.saveSystemConfigSOExecutor.doSave(fullName, po, scSO, seData);
		}
	}
}
