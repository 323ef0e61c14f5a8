/*
 * Adds to the base PO save step the relations defined by an operation declaration's argument list.
 * The collect phase registers the operation SO executor's relation types when the PO isn't
 * recording or its argument list feature is affected. The save phase runs after the base save; it
 * fetches the operation SO and passes it to that executor only if those types are affected.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveOperationSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SaveOperationDeclarationPOExecutor extends SavePOExecutor<XmOperationDeclarationPO> {
	
	private static final Integer ARGUMENT_LIST_FEATURE_ID = 6;

	/**
	 * Bound to this executor and shared by every operation declaration saved through this
	 * instance.
	 */
	private SaveOperationSOExecutor saveOperationSOExecutor = new SaveOperationSOExecutor(this);
	
	public SaveOperationDeclarationPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void collectAffectedRelations(XmOperationDeclarationPO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
		
		if ( ! po.isRecording() || isFeatureAffected(po, ARGUMENT_LIST_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(saveOperationSOExecutor.getAffectedRelationTypes());
		}
	}
		
	@Override
	public void doSave(IFullNameFetcher fullName, XmOperationDeclarationPO po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);
		
		// The operation SO is looked up only when its relation types are affected, so unaffected
		// saves skip the lookup entirely.
		if (seData.isAffected(saveOperationSOExecutor.getAffectedRelationTypes())) {
			OpOperationSO opSO = SOGetterSetter.getOperationSO(fullName, po);
			saveOperationSOExecutor.doSave(fullName, po, opSO, seData);
		}
	}

}
