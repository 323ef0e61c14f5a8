/*
 * Handles saving variable mapping POs: the generic SavePOExecutor save, then an optional
 * VMVariableMappingSO save through a SaveVariableMappingSOExecutor. collectAffectedRelations adds
 * that executor's relation types to seData's related POs. doSave checks the same types in seData
 * to decide whether to fetch the mapping SO and save it. Callers therefore need collection to have
 * run against the same SaveExecutorData before doSave. Each override runs the superclass step
 * first.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveVariableMappingSOExecutor;
import de.vw.exam.server.data.design.po.mappings.XmVariableMappingPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * @see SavePOExecutor
 * 
 */
public class SaveVariableMappingPOExecutor extends SavePOExecutor<XmVariableMappingPO> {

	private static final Integer MAPPINGS_FEATURE_ID = 6;
	/**
	 * @see SaveVariableMappingSOExecutor
	 */
	private SaveVariableMappingSOExecutor saveVariableMappingSOExecutor;

	/**
	 * C'tor.
	 * 
	 * @param seCtxt
	 */
	public SaveVariableMappingPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
		// Bound to this executor at construction and reused for each mapping this instance saves.
		this.saveVariableMappingSOExecutor = new SaveVariableMappingSOExecutor(this);
	}

	/**
	 * @see SaveVariableMappingSOExecutor#getAffectedRelationTypes()
	 */
	@Override
	public void collectAffectedRelations(XmVariableMappingPO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);

		// Non-recording POs always register the types. Recording POs register them only when
		// feature MAPPINGS_FEATURE_ID (6) is affected, so a recording PO with feature 6 unchanged
		// adds nothing here.
		if (!po.isRecording() || this.isFeatureAffected(po, MAPPINGS_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(
					this.saveVariableMappingSOExecutor.getAffectedRelationTypes());
		}
	}

	/**
	 * @see VMVariableMappingSO
	 */
	@Override
	public void doSave(IFullNameFetcher fullName, XmVariableMappingPO po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// Tests the same relation types registered in collection and saves the mapping SO only
		// when seData marks them affected.
		if (seData.isAffected(this.saveVariableMappingSOExecutor.getAffectedRelationTypes())) {
			VMVariableMappingSO vmSO = SOGetterSetter.getVariableMappingSO(fullName, po);
			this.saveVariableMappingSOExecutor.doSave(fullName, po, vmSO, seData);
		}
	}
}
