/*
 * Static helpers that walk the steps of a sequence diagram and point their references at copied
 * elements. The class has no instances and no base adapter, so it calls bendId and bendString on
 * AbstractCopyAdapter. bendStepSO dispatches on the step type. Operation calls bend their
 * operation, argument values and target lifeline, and test flow refs bend their flow. Container
 * steps recurse into their contained steps, catch and finally blocks and alternative branches, and
 * also bend guard conditions and for-list expressions.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.sd.SDAltNextSO;
import de.vw.exam.server.data.design.so.sd.SDAltSO;
import de.vw.exam.server.data.design.so.sd.SDArgumentValueSO;
import de.vw.exam.server.data.design.so.sd.SDCatchSO;
import de.vw.exam.server.data.design.so.sd.SDContainerStepSO;
import de.vw.exam.server.data.design.so.sd.SDFinallySO;
import de.vw.exam.server.data.design.so.sd.SDForSO;
import de.vw.exam.server.data.design.so.sd.SDGuardStepSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDOperationCallSO;
import de.vw.exam.server.data.design.so.sd.SDStepSO;
import de.vw.exam.server.data.design.so.sd.SDTestFlowRefSO;
import de.vw.exam.server.data.design.so.sd.SDTrySO;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Map;

public class SequenceDiagramAdapter {

  private SequenceDiagramAdapter()
  {
    super();
  }

  protected static void bendStepSO(SDStepSO stepSO, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    // The types are checked in this order; a step of none of these three types, or a null step, is
    // left unchanged.
    if (stepSO instanceof SDOperationCallSO) {
      bendOperation((SDOperationCallSO)stepSO, originalId2CopyPO);
    } else if (stepSO instanceof SDTestFlowRefSO) {
      bendTestFlowRef((SDTestFlowRefSO)stepSO, originalId2CopyPO);
    } else if (stepSO instanceof SDContainerStepSO) {
      bendContainerStep((SDContainerStepSO)stepSO, originalId2CopyPO);
    }
  }

  protected static void bendLifeline(SDLifelineSO lifelineSO, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    if (lifelineSO != null) {
      // The class is replaced only when its id is a key of the map. If getClazz converts to 42 and
      // the map holds 42, clazz becomes IdUtilPO.asXML of that copy; otherwise the class still
      // names the original.
      Long classId = IdUtil.asPO(lifelineSO.getClazz());
      if (originalId2CopyPO.keySet().contains(classId)) {
        String newClassId = IdUtilPO.asXML(originalId2CopyPO.get(classId));
        lifelineSO.setClazz(newClassId);
      }
    }
  }

  private static void bendOperation(SDOperationCallSO operationCallSO, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    // The operation is an id and argument values are text. The target lifeline may be null, which
    // bendLifeline skips.
    operationCallSO.setOperation(AbstractCopyAdapter.bendId(operationCallSO.getOperation(), originalId2CopyPO));

    for (SDArgumentValueSO valueSO : operationCallSO.getArgumentValues()) {
      valueSO.setValue(AbstractCopyAdapter.bendString(valueSO.getValue(), originalId2CopyPO));
    }

    bendLifeline(operationCallSO.getTargetLifeline(), originalId2CopyPO);
  }

  private static void bendTestFlowRef(SDTestFlowRefSO testFlowRef, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    Long testFlowId = IdUtil.asPO(testFlowRef.getTestFlow());
    if (originalId2CopyPO.keySet().contains(testFlowId)) {
      String newTestFlowId = IdUtilPO.asXML(originalId2CopyPO.get(testFlowId));
      testFlowRef.setTestFlow(newTestFlowId);
    }
  }

  private static void bendContainerStep(SDContainerStepSO containerStep, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    // A null container skips this loop, and every instanceof check below is false for null, so
    // nothing happens.
    if (containerStep != null) {
      for (SDStepSO step : containerStep.getContainedSteps()) {
        bendStepSO(step, originalId2CopyPO);
      }
    }

    if (containerStep instanceof SDTrySO) {
      SDTrySO sdTrySO = (SDTrySO)containerStep;

      // Catch and finally blocks are bent as containers of their own, after the try's own steps.
      for (SDCatchSO catchSO : sdTrySO.getCatch()) {
        bendContainerStep(catchSO, originalId2CopyPO);
      }
      SDFinallySO sdFinallySO = sdTrySO.getFinally();
      if (sdFinallySO != null) {
        bendContainerStep(sdFinallySO, originalId2CopyPO);
      }
    } else if (containerStep instanceof SDGuardStepSO) {
      bendGuardStep((SDGuardStepSO)containerStep, originalId2CopyPO);
    } else if (containerStep instanceof SDForSO) {
      SDForSO forSO = (SDForSO)containerStep;
      String listExpression = forSO.getListExpression();
      forSO.setListExpression(AbstractCopyAdapter.bendString(listExpression, originalId2CopyPO));
    }
  }

  private static void bendGuardStep(SDGuardStepSO guardStep, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    // Each SDAltNextSO branch is recursed into before the guard condition itself is bent as text.
    if (guardStep instanceof SDAltSO) {
      SDAltSO altSO = (SDAltSO)guardStep;
      for (SDAltNextSO altNext : altSO.getAltNext()) {
        bendContainerStep(altNext, originalId2CopyPO);
      }
    }

    String guardCondition = guardStep.getGuardCondition();
    guardStep.setGuardCondition(AbstractCopyAdapter.bendString(guardCondition, originalId2CopyPO));
  }
}
