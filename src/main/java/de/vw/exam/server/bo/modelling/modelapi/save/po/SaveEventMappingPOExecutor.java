/*
 * Adds to the base PO save step the relations held in an event mapping's structured content. The
 * collect phase registers the event-mapping SO executor's relation types when the PO isn't
 * recording or its mappings feature is affected. The save phase runs after the base save; it loads
 * the event mapping SO and passes it to that executor only if those types are affected, and
 * otherwise adds nothing.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveEventMappingSOExecutor;
import de.vw.exam.server.data.design.po.mappings.XmEventMappingPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SaveEventMappingPOExecutor extends SavePOExecutor<XmEventMappingPO> {
	
	private static final Integer MAPPINGS_FEATURE_ID = 5;
	
	/**
	 * Final, so the same SO executor serves every event mapping this instance saves.
	 */
	private final 
	SaveEventMappingSOExecutor saveEventMappingSOExecutor = new SaveEventMappingSOExecutor(this);
	
	public SaveEventMappingPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void collectAffectedRelations(XmEventMappingPO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
		
		// A PO that isn't recording registers the relation types unconditionally; a recording one
		// does so only if its mappings feature is affected.
		if ( ! po.isRecording() 
				|| isFeatureAffected(po, MAPPINGS_FEATURE_ID)) {
			
			seData.getRelatedPOs().addRelationKinds(saveEventMappingSOExecutor.getAffectedRelationTypes());
			
		}
	}
		
	@Override
	public void doSave(IFullNameFetcher fullName, XmEventMappingPO po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);
		
		if (seData.isAffected(saveEventMappingSOExecutor.getAffectedRelationTypes())) {
			EMEventMappingSO emSO = SOGetterSetter.getEventMappingSO(fullName, po);
			saveEventMappingSOExecutor.doSave(fullName, po, emSO, seData);
		}
	}

}
