/*
 * Extends the flow save step with the placeholder references held in a case's duration string. In
 * the collect phase it registers the string executor's relation types when the PO isn't recording
 * or its duration feature is affected. In the save phase, once the flow-level save is done, it
 * passes the duration text to that executor if those types are affected.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveStringWithRelationsExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractMainFlowPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class SaveAbstractCasePOExecutor<T extends XmAbstractMainFlowPO> extends SaveAbstractFlowPOExecutor<T> {

	private static final Integer DURATION_FEATURE_ID = 11;

	/**
	 * Protected so that subclasses can feed more string attributes through the same executor,
	 * which means they share the same relation-type set.
	 */
	protected SaveStringWithRelationsExecutor saveStringWithRelationsExecutor =
			new SaveStringWithRelationsExecutor(null, RelationKind.DETAIL_REFERS_PLACE_HOLDER);
	
	public SaveAbstractCasePOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}
	
	@Override
	public void collectAffectedRelations(@SuppressWarnings("null") T po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
		
		// A PO that isn't recording is treated as fully changed, so the relation types are added
		// whatever its features.
		if ( ! po.isRecording() || isFeatureAffected(po, DURATION_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(saveStringWithRelationsExecutor.getAffectedRelationTypes());
		}
	}
		
	@Override
	public void doSave(IFullNameFetcher fullName, @SuppressWarnings("null") T po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		if (seData.isAffected(saveStringWithRelationsExecutor.getAffectedRelationTypes())) {
			// The cast only informs the null analysis and adds no runtime check, so a null
			// duration reaches the executor unchanged.
			String duration = (@NonNull String) po.getDuration();
			saveStringWithRelationsExecutor.collectRelations(duration, seData);
		}		
	}

}
