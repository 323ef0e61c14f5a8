/*
 * Walks a sequence diagram's lifelines and nested step tree to record every element it points at,
 * then writes the diagram onto an XmElementDetailPO. The relation kinds used for most references
 * are not fixed. setPOElementKind derives them from the owning element's kind and stores them in
 * two fields that collectRequiredRelations and getAffectedRelationTypes both read, so it has to
 * run before either of them. Container steps are walked recursively. Free text in arguments, guard
 * conditions and loop expressions is scanned for links, which go to placeholder or ordinary
 * reference relations.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.sd.SDAltSO;
import de.vw.exam.server.data.design.so.sd.SDArgumentValueSO;
import de.vw.exam.server.data.design.so.sd.SDContainerStepSO;
import de.vw.exam.server.data.design.so.sd.SDForSO;
import de.vw.exam.server.data.design.so.sd.SDGuardStepSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDOperationCallSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.sd.SDStepSO;
import de.vw.exam.server.data.design.so.sd.SDTestFlowRefSO;
import de.vw.exam.server.data.design.so.sd.SDTrySO;
import de.vw.exam.server.data.design.so.sd.SdCallSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;

public class SaveSequenceDiagramSOExecutor extends SaveSOExecutor<SDSequenceDiagramSO> {

	/**
	 * Both fields stay null until setPOElementKind runs, and afterwards they reflect the most
	 * recent call.
	 */
	private RelationKind refersToType = null;
	private RelationKind callsFlowType = null;

	public SaveSequenceDiagramSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	private void addReferences(
			SaveExecutorData seData, RelatedPOs relatedPOs,
			List<String> references) {
		for (String reference : references) {
			// Each link target becomes a PO id. Placeholder ids go under
			// DETAIL_REFERS_PLACE_HOLDER and all others under the element-kind-dependent
			// refersToType.
			Long id = IdUtil.asPO(reference);
			if (seData.isPlaceholderId(id)) {
				relatedPOs.addPOId(RelationKind.DETAIL_REFERS_PLACE_HOLDER, id);
			} else {
				relatedPOs.addPOId(refersToType, id);
			}
		}
	}

	private void addContainedReferences(List<? extends SDStepSO> listOfSteps, SaveExecutorData seData,
			RelatedPOs relatedPOs) {
		for (SDStepSO stepSO : listOfSteps) {
			addContainedReferences(stepSO, seData, relatedPOs);
		}
	}

	private void addContainedReferences(SDStepSO stepSO, SaveExecutorData seData,
			RelatedPOs relatedPOs) {
		// Dispatch is by runtime type through else-if chains. Call steps are checked before
		// container steps, and inside containers guard steps are checked before loop and try
		// steps, so a type that matches several branches is handled only by the first.
		if (stepSO instanceof SdCallSO) {
			if (stepSO instanceof SDOperationCallSO) {
				SDOperationCallSO operationCallSO = (SDOperationCallSO) stepSO;
				relatedPOs.addTOId(refersToType, operationCallSO.getOperation());
				// Checks.requireNonNull throws if the operation call has no target lifeline, which
				// ends the collection.
				SDLifelineSO ll = (SDLifelineSO) Checks.requireNonNull(operationCallSO.getTargetLifeline());
				relatedPOs.addTOId(refersToType, ll.getClazz());
				List<SDArgumentValueSO> argumentValues = operationCallSO.getArgumentValues();
				for (SDArgumentValueSO argumentValue : argumentValues) {
					List<String> references = TextWithLinksUtil.getReferences(argumentValue.getValue());
					addReferences(seData, relatedPOs, references);
				}
			} else if (stepSO instanceof SDTestFlowRefSO) {
				SDTestFlowRefSO testflowRefSO = (SDTestFlowRefSO) stepSO;
				// Test flow calls use callsFlowType, which holds refersToType when the element
				// kind defines no separate call relation.
				relatedPOs.addTOId(callsFlowType, testflowRefSO.getTestFlow());
			}
		} else if (stepSO instanceof SDContainerStepSO) {
			// Nested steps are visited before the container's own text, so a guard's children are
			// recorded ahead of its condition links.
			addContainedReferences(((SDContainerStepSO) stepSO).getContainedSteps(), seData, relatedPOs);
			if (stepSO instanceof SDGuardStepSO) {
				SDGuardStepSO guardStepSO = (SDGuardStepSO) stepSO;
				List<String> references = TextWithLinksUtil.getReferences(guardStepSO.getGuardCondition());
				addReferences(seData, relatedPOs, references);
				if (stepSO instanceof SDAltSO) {
					SDAltSO altSO = (SDAltSO) stepSO;
					// An alt step also visits the continuation returned by getAltNext, in addition
					// to its contained steps.
					addContainedReferences(altSO.getAltNext(), seData, relatedPOs);
				}
			} else if (stepSO instanceof SDForSO) {
				SDForSO forSO = (SDForSO) stepSO;
				List<String> references = TextWithLinksUtil.getReferences(forSO.getListExpression());
				addReferences(seData, relatedPOs, references);
			} else if (stepSO instanceof SDTrySO) {
				SDTrySO trySO = (SDTrySO) stepSO;
				// Catch and finally parts are visited in addition to the try body, which was
				// already covered through getContainedSteps above.
				addContainedReferences(trySO.getCatch(), seData, relatedPOs);
				addContainedReferences(trySO.getFinally(), seData, relatedPOs);
			}
		}
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		// The placeholder relation is always included. The derived kinds are added only when set,
		// and the EnumSet keeps a single entry when both fields hold the same kind.
		EnumSet<RelationKind> set = EnumSet.of(RelationKind.DETAIL_REFERS_PLACE_HOLDER);
		if (refersToType != null) {
			set.add(refersToType);
		}
		if (callsFlowType != null) {
			set.add(callsFlowType);
		}
		return set;
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		return ElementKindUtil.ELEMENT_CONTAINING_SERIALIZED_SEQUENCEDIAGRAM;
	}

	@Override
	public void setPOElementKind(ElementKind poKind) {
		RelationKind refersTo = RelationKindUtil.getRefersToKind(poKind);
		RelationKind callsFlow = RelationKindUtil.getCallsFlowKind(poKind);
		// Each kind falls back to the other. If poKind has a refers-to relation R but no call
		// relation, both fields become R. If it has only a call relation C, both become C. If it
		// has neither, both stay null.
		refersToType = refersTo != null ? refersTo : callsFlow;
		callsFlowType = callsFlow != null ? callsFlow : refersTo;
	}

	@Override
	public void collectRequiredRelations(SDSequenceDiagramSO so, SaveExecutorData seData, RelatedPOs relatedPOs) {
		for (SDLifelineSO lifelineSO : so.getLifelines()) {
			// Every lifeline's class is recorded before the step tree is walked from its root.
			relatedPOs.addTOId(refersToType, lifelineSO.getClazz());
		}
		addContainedReferences(so.getRootStep(), seData, relatedPOs);
	}

	@Override
	public void setSO(IFullNameFetcher fullName, IElementVersionPO po, SDSequenceDiagramSO so) {
		SOGetterSetter.setSequenceDiagramSO(fullName, (XmElementDetailPO) po, so);

	}
}
