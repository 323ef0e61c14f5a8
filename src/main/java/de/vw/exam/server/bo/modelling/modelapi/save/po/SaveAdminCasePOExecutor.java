/*
 * Adds to the case save step the relations that come from an admin case's parameter table. The
 * collect phase registers the parameter-table executor's relation types when the PO isn't
 * recording or its serialized variants feature is affected. The save phase runs after the
 * case-level save, which already covers the duration string and the flow diagram. It loads the
 * parameter table SO and passes it to that executor only if those types are affected.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveParameterTableSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SaveAdminCasePOExecutor extends SaveAbstractCasePOExecutor<XmAdminCasePO> {

	private static final Integer VARIANTS_SERIALIZED_FEATURE_ID = 12;
	
	/**
	 * Bound to this executor when it is constructed and reused for every admin case this instance
	 * saves.
	 */
	private final SaveParameterTableSOExecutor saveParameterTableSOExecutor = 
			new SaveParameterTableSOExecutor(this);
	
	public SaveAdminCasePOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}
	
	@Override
	public void collectAffectedRelations(XmAdminCasePO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
		
		if ( ! po.isRecording() || isFeatureAffected(po, VARIANTS_SERIALIZED_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(saveParameterTableSOExecutor.getAffectedRelationTypes());
		}
		
	}
		
	@Override
	public void doSave(IFullNameFetcher fullName, XmAdminCasePO po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);
		
		if (seData.isAffected(saveParameterTableSOExecutor.getAffectedRelationTypes())) {
			// The SO is fetched only when it will be used, so saves that touch none of its
			// relation types skip loading the table.
			PTParameterTableSO psSO = SOGetterSetter.getParameterTableSO(fullName, po);
			saveParameterTableSOExecutor.doSave(fullName, po, psSO, seData);
		}
	}
			
}
