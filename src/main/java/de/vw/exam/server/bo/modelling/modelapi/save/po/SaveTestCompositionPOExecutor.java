/*
 * Saves test composition POs in two steps: first the generic SavePOExecutor save, then an optional
 * CPCompositionSO save delegated to a SaveCompositionSOExecutor. collectAffectedRelations puts
 * that executor's relation types into seData's related POs. doSave asks seData whether those types
 * are affected and only then fetches the SO through SOGetterSetter. This ties the two methods
 * together through the shared SaveExecutorData, and the SO stage always follows the superclass
 * work.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveCompositionSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCompositionPO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * @see SavePOExecutor
 * 
 * 
 */
public class SaveTestCompositionPOExecutor extends SavePOExecutor<XmTestCompositionPO> {

	private static final Integer COMPOSITIONS_FEATURE_ID = 5;
	/**
	 * @see SaveCompositionSOExecutor
	 */
	private SaveCompositionSOExecutor saveCompositionSOExecutor;

	/**
	 * C'tor.
	 * 
	 * @param seCtxt
	 */
	public SaveTestCompositionPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
		// Given this executor as its owner; the one instance is reused for each composition this
		// object saves.
		this.saveCompositionSOExecutor = new SaveCompositionSOExecutor(this);
	}

	/**
	 * @see SaveCompositionSOExecutor#getAffectedRelationTypes()
	 */
	@Override
	public void collectAffectedRelations(XmTestCompositionPO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);

		// Not recording: the types are always added. Recording: they are added only if feature
		// COMPOSITIONS_FEATURE_ID (5) is affected for this PO.
		if (!po.isRecording() || this.isFeatureAffected(po, COMPOSITIONS_FEATURE_ID)) {

			/** put all types relevant for resolving compositions */
			seData.getRelatedPOs().addRelationKinds(
					this.saveCompositionSOExecutor.getAffectedRelationTypes());
		}
	}

	/**
	 * @see CPCompositionSO
	 */
	@Override
	public void doSave(IFullNameFetcher fullName, XmTestCompositionPO po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// Checks the same relation types as collection and runs after the base save, so the SO
		// stage never runs before the generic PO save.
		if (seData.isAffected(this.saveCompositionSOExecutor.getAffectedRelationTypes())) {
			CPCompositionSO cpSO = SOGetterSetter.getCompositionSO(fullName, po);
			this.saveCompositionSOExecutor.doSave(fullName, po, cpSO, seData);
		}
	}
}
