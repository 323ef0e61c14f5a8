/*
 * Saves test group POs through SavePOExecutor and adds a TGGroupSO stage handled by a
 * SaveTestGroupSOExecutor. collectAffectedRelations registers that executor's relation types in
 * seData's related POs. doSave runs the SO stage only when seData reports those types affected.
 * The two methods share state only through the SaveExecutorData passed to both, and each calls its
 * superclass first.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveTestGroupSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestGroupPO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * @see SavePOExecutor
 * 
 * 
 */
public class SaveTestGroupPOExecutor extends SavePOExecutor<XmTestGroupPO> {

	private static final Integer IMPLEMENTATION_FEATURE_ID = 6;
	/**
	 * @see SaveTestGroupSOExecutor
	 */
	private SaveTestGroupSOExecutor saveTestGroupSOExecutor;

	/**
	 * C'tor.
	 * 
	 * @param seCtxt
	 */
	public SaveTestGroupPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
		// Created after the base constructor has run, with a reference back to this executor; one
		// instance covers every group saved.
		this.saveTestGroupSOExecutor = new SaveTestGroupSOExecutor(this);
	}

	/**
	 * @see SaveTestGroupSOExecutor#getAffectedRelationTypes()
	 */
	@Override
	public void collectAffectedRelations(XmTestGroupPO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);

		// Uses feature ID 6, unlike the campaign executor's 5. A recording PO adds the types only
		// if that feature is affected, while a non-recording PO always adds them.
		if (!po.isRecording() || this.isFeatureAffected(po, IMPLEMENTATION_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(
					this.saveTestGroupSOExecutor.getAffectedRelationTypes());
		}
	}

	/**
	 * @see TGGroupSO
	 */
	@Override
	public void doSave(IFullNameFetcher fullName, XmTestGroupPO po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// The TGGroupSO is fetched and saved only when the registered types are affected, and only
		// after the generic save.
		if (seData.isAffected(this.saveTestGroupSOExecutor.getAffectedRelationTypes())) {
			TGGroupSO tgSO = SOGetterSetter.getGroupSO(fullName, po);
			this.saveTestGroupSOExecutor.doSave(fullName, po, tgSO, seData);
		}
	}
}
