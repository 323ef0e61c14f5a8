/*
 * Extends the abstract test case save with a parameter table stage run by a
 * SaveParameterTableSOExecutor. collectAffectedRelations adds that executor's relation types to
 * seData's related POs. doSave tests the same types in seData before fetching the
 * PTParameterTableSO of the test case and handing it over. This means the SO save depends on
 * collection having marked those types in the same SaveExecutorData. Both overrides call
 * SaveAbstractTestCasePOExecutor first.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveParameterTableSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * @see SaveAbstractTestCasePOExecutor
 * 
 */
public class SaveTestCasePOExecutor extends SaveAbstractTestCasePOExecutor<XmTestCasePO> {

	/**
	 * The feature ID tested for recording POs is 26 here, not 5 or 6 as in the sibling executors.
	 */
	private static final Integer VARIANTS_SERIALIZED_FEATURE_ID = 26;

	/**
	 * @see SaveParameterTableSOExecutor
	 */
	private final SaveParameterTableSOExecutor saveParameterTableSOExecutor;

	/**
	 * C'tor.
	 * 
	 * @param seCtxt
	 */
	public SaveTestCasePOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
		// Final, and created only after the base constructor has returned, with this executor as
		// its owner.
		this.saveParameterTableSOExecutor = new SaveParameterTableSOExecutor(this);
	}

	/**
	 * @see SaveParameterTableSOExecutor#getAffectedRelationTypes()
	 */
	@Override
	public void collectAffectedRelations(XmTestCasePO po, SaveExecutorData seData) {

		super.collectAffectedRelations(po, seData);

		// Any PO that is not recording registers the types unconditionally. A recording PO
		// registers them only when feature 26 is affected; otherwise this method adds only what
		// the superclass collected.
		if (!po.isRecording() || this.isFeatureAffected(po, VARIANTS_SERIALIZED_FEATURE_ID)) {

			/** put all types relevant for serialized variants resolution */
			seData.getRelatedPOs().addRelationKinds(
					this.saveParameterTableSOExecutor.getAffectedRelationTypes());
		}
	}

	/**
	 * @see PTParameterTableSO
	 */
	@Override
	public void doSave(IFullNameFetcher fullName, XmTestCasePO po,
			Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// Uses the same type list as collection; when seData finds none of it affected, no
		// parameter table SO is loaded.
		if (seData.isAffected(this.saveParameterTableSOExecutor.getAffectedRelationTypes())) {
			PTParameterTableSO psSO = SOGetterSetter.getParameterTableSO(fullName, po);
			this.saveParameterTableSOExecutor.doSave(fullName, po, psSO, seData);
		}
	}
}
