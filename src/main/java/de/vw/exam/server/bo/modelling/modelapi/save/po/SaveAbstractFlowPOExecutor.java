/*
 * Adds to the base PO save step the relations that come from a flow's implementation, which is
 * either an activity diagram or a sequence diagram. Each diagram kind has its own SO executor,
 * created once per instance and bound to this executor. The collect phase registers the chosen
 * executor's relation types. The save phase runs after the base save; it fetches the matching
 * diagram SO and passes it to that executor only if that executor's types are affected. Any other
 * implementation kind adds nothing in either phase.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveActivityDiagramSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSequenceDiagramSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Map;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jdt.annotation.NonNull;

public class SaveAbstractFlowPOExecutor<T extends XmAbstractFlowPO> extends SavePOExecutor<T> {

	private static final Integer IMPLEMENTATION_FEATURE_ID = 5;
	/**
	 * Both executors are reused for every PO this instance handles, so their element kind is state
	 * that is set on each call.
	 */
	private SaveActivityDiagramSOExecutor saveActivityDiagramSOExecutor = new SaveActivityDiagramSOExecutor(this);
	private SaveSequenceDiagramSOExecutor saveSequenceDiagramSOExecutor = new SaveSequenceDiagramSOExecutor(this);

	public SaveAbstractFlowPOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void collectAffectedRelations(T po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);

		if (!po.isRecording() || isFeatureAffected(po, IMPLEMENTATION_FEATURE_ID)) {
			RelatedPOs relatedPOs = seData.getRelatedPOs();
			// Checks.requireNonNull throws if the PO has no element kind; here that can happen
			// only when the recording guard passes.
			ElementKind elementKind = (@NonNull ElementKind) Checks
					.requireNonNull(po.getElementKind());

			// A null implementation kind makes this enum switch throw a NullPointerException
			// before any case is chosen.
			switch (po.getImplementedAs()) {
			case ACTIVITY_DIAGRAM:
				// The element kind is set before the relation types are read, so the types come
				// from an executor configured for this PO.
				saveActivityDiagramSOExecutor.setPOElementKind(elementKind);
				relatedPOs.addRelationKinds(saveActivityDiagramSOExecutor.getAffectedRelationTypes());
				break;

			case SEQUENCE_DIAGRAM:
				saveSequenceDiagramSOExecutor.setPOElementKind(elementKind);
				relatedPOs.addRelationKinds(saveSequenceDiagramSOExecutor.getAffectedRelationTypes());
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void doSave(IFullNameFetcher fullName, T po, Map<Long, IElementVersionPO> allPOsById,
			SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);

		// Unlike in the collect phase, the element kind is required here for every PO, including
		// those whose implementation kind matches no case.
		ElementKind elementKind = (@NonNull ElementKind) Checks.requireNonNull(po.getElementKind());

		switch (po.getImplementedAs()) {
		case ACTIVITY_DIAGRAM:
			// The element kind is set again because another PO may have reconfigured the shared
			// executor between the collect call and the save call.
			saveActivityDiagramSOExecutor.setPOElementKind(elementKind);
			if (seData.isAffected(saveActivityDiagramSOExecutor.getAffectedRelationTypes())) {
				ADActivityDiagramSO adSO = SOGetterSetter.getActivityDiagramSO(fullName, po);
				saveActivityDiagramSOExecutor.doSave(fullName, po, adSO, seData);
			}
			break;
		case SEQUENCE_DIAGRAM:
			saveSequenceDiagramSOExecutor.setPOElementKind(elementKind);
			if (seData.isAffected(saveSequenceDiagramSOExecutor.getAffectedRelationTypes())) {
				SDSequenceDiagramSO sdSO = SOGetterSetter.getSequenceDiagramSO(fullName, po);
				saveSequenceDiagramSOExecutor.doSave(fullName, po, sdSO, seData);
			}
			break;
		default:
			break;
		}

	}

}
