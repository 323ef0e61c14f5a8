/*
 * Adds to the base PO save step the relations defined by a composition's structured content. The
 * collect phase registers the composition SO executor's relation types when the PO isn't recording
 * or its compositions feature is affected. The save phase runs after the base save; it fetches the
 * composition SO and passes it to that executor only when those types are affected, and otherwise
 * does no more than the base.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveCompositionSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmCompositionPO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SaveCompositionPOExecutor extends SavePOExecutor<XmCompositionPO> {
	
	private static final Integer COMPOSITIONS_FEATURE_ID = 5;
	
	/**
	 * Created once with this executor as its owner and reused for every composition PO this
	 * instance saves.
	 */
	private SaveCompositionSOExecutor saveCompositionSOExecutor = new SaveCompositionSOExecutor(this);
	
	public SaveCompositionPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void collectAffectedRelations(XmCompositionPO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
		
		if ( ! po.isRecording() || isFeatureAffected(po, COMPOSITIONS_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(saveCompositionSOExecutor.getAffectedRelationTypes());
		}
	}
		
	@Override
	public void doSave(IFullNameFetcher fullName, XmCompositionPO po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);
		
		// Reading the SO only inside this check avoids fetching it for saves that touch no
		// composition relations.
		if (seData.isAffected(saveCompositionSOExecutor.getAffectedRelationTypes())) {
			CPCompositionSO cpSO = SOGetterSetter.getCompositionSO(fullName, po);
			saveCompositionSOExecutor.doSave(fullName, po, cpSO, seData);
		}
	}

}
