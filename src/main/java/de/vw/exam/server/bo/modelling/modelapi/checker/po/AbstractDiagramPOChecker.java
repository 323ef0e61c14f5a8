/*
 * Validates the diagram behind a design element, either a sequence diagram or an activity diagram.
 * It walks the diagram's structure and passes every referenced id and every text that can contain
 * links to the id and link checks inherited from AbstractPOChecker. Callers pass three sets of
 * permitted element kinds: one for classes (lifelines or call-node classes), one for called
 * operations, and one for references inside guard texts and argument values. Failures while
 * reading the stored diagram are turned into a check failure, and a failure thrown by any check
 * ends the walk.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.ArgumentValueSO;
import de.vw.exam.server.data.design.so.ad.ADAbstractNodeSO;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.ad.ADArgumentValueSO;
import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.ad.ADJoinForkRegionSO;
import de.vw.exam.server.data.design.so.ad.ADOperationCallNodeSO;
import de.vw.exam.server.data.design.so.ad.ADRegionSO;
import de.vw.exam.server.data.design.so.ad.ADSubActivityRegionSO;
import de.vw.exam.server.data.design.so.ad.ADSynchronizedRegionSO;
import de.vw.exam.server.data.design.so.ad.ADTestFlowNodeSO;
import de.vw.exam.server.data.design.so.devel.IdUtilSO;
import de.vw.exam.server.data.design.so.sd.SDArgumentValueSO;
import de.vw.exam.server.data.design.so.sd.SDContainerStepSO;
import de.vw.exam.server.data.design.so.sd.SDForSO;
import de.vw.exam.server.data.design.so.sd.SDGuardStepSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDOperationCallSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.sd.SDStepSO;
import de.vw.exam.server.data.design.so.sd.SDTestFlowRefSO;
import de.vw.exam.server.data.design.so.sd.SdCallSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDiagramPOChecker extends AbstractPOChecker {

  protected AbstractDiagramPOChecker(IElementVersionPO po,
      Map<Long, IElementVersionPO> elementsInTA, Map<Long, List<IElementVersionPO>> newChildrenInTA) {
    super(po, elementsInTA, newChildrenInTA);
  }

  protected void checkHasValidSequenceDiagram(Set<ElementKind> allowedClasses,
      Set<ElementKind> allowedCalls, Set<ElementKind> allowedReferences) throws CheckFailedException {
    SDSequenceDiagramSO sequenceDiagramSO = null;
    // Any exception while reading the diagram, including a wrong element type in the cast, is
    // reported as a check failure rather than propagated.
    try {
      sequenceDiagramSO = SOGetterSetter.getSequenceDiagramSO(this.fullname, (XmElementDetailPO) this.element);
    } catch (Exception e) {
      throw fail("The implementation is not a SequenceDiagram");
    }
    // first: check all Lifelines, as they are independent from steps!
    checkLifelines(sequenceDiagramSO.getLifelines(), allowedClasses);
    // second: only checks the rootstep recursive
    checkStep(sequenceDiagramSO.getRootStep(), allowedCalls, allowedReferences);
  }

  private void checkLifelines(Collection<SDLifelineSO> lifelines, Set<ElementKind> allowedClasses)
          throws CheckFailedException {
    // A null set of allowed classes disables the lifeline check altogether.
    if (allowedClasses != null) {
      for (SDLifelineSO lifelineSO : lifelines) {
        Long classId = IdUtil.asPO(lifelineSO.getClazz());
        IElement clazz = this.modelElement.getElementById(classId, null, false);
        // Only classes that have a version are restricted; a lifeline whose class has no version
        // passes whatever its kind.
        if (clazz.hasVersion() && !allowedClasses.contains(clazz.getElementKind())) {
          throw fail("SequenceDiagram contains Lifeline for %s, which is not allowed", stringOf(clazz.getIElementVersionPO()) );
        }
      }
    }
  }

  /**
   * Recursive descent over the step tree. Call steps are checked directly, and container steps
   * have their condition text checked before each contained step is visited; any other step kind
   * is skipped.
   */
  private void checkStep(SDStepSO stepSO, Set<ElementKind> allowedCalls,
      Set<ElementKind> allowedReferences) throws CheckFailedException {
    if (stepSO instanceof SdCallSO) {
      checkCall(((SdCallSO) stepSO), allowedCalls, allowedReferences);
    } else if (stepSO instanceof SDContainerStepSO) {
      // Stays null for container steps that are neither guard nor for steps, and that null is
      // still passed to the link check.
      String guardConditionText = null;
      if (stepSO instanceof SDGuardStepSO) {
        final SDGuardStepSO gStep = (SDGuardStepSO) stepSO;
        guardConditionText = gStep.getGuardCondition();
      } else if (stepSO instanceof SDForSO) {
        final SDForSO fStep = (SDForSO) stepSO;
        // For a for-step, the list expression plays the role of the guard condition.
        guardConditionText = fStep.getListExpression();
      }
      checkStringWithLinks("GuardCondition", guardConditionText, allowedReferences);
      for (SDStepSO subStepSO : ((SDContainerStepSO) stepSO).getContainedSteps()) {
        checkStep(subStepSO, allowedCalls, allowedReferences);
      }
    }
  }

  private void checkCall(SdCallSO callSO, Set<ElementKind> allowedCalls, Set<ElementKind> allowedReferences)
      throws CheckFailedException {
    if (callSO instanceof SDOperationCallSO) {
      SDOperationCallSO operationCallSO = (SDOperationCallSO) callSO;
      String operationId = operationCallSO.getOperation();
      checkId("OperationCall", operationId, false, allowedCalls, null);
      // A fresh set is created for each operation call, so argument ids are tracked within one
      // call only.
      Set<String> alreadyCheckedArgumentIds = new HashSet<String>();
      for (SDArgumentValueSO argValueSO : operationCallSO.getArgumentValues()) {
        checkArgumentValue(operationId, argValueSO, allowedReferences, alreadyCheckedArgumentIds);
      }
    } else if (callSO instanceof SDTestFlowRefSO) {
      String testFlowId = ((SDTestFlowRefSO) callSO).getTestFlow();
      checkId("TestFlowReference", testFlowId, false, ElementKindUtil.TEST_FLOW_KINDS, null);
    }
  }

  private void checkArgumentValue(String operationId, ArgumentValueSO argValueSO,
      Set<ElementKind> allowedReferences, Set<String> alreadyCheckedIds){
    // Argument values hold only a local id, so the full argument id is built from the operation id
    // before it is checked as an ARGUMENT.
    String argumentId = IdUtilSO.convertArgumentSO2XML(operationId, argValueSO.getArgumentLocalId());
    checkId("ArgumentValue", argumentId, false, ElementKind.ARGUMENT.getSingleton(), alreadyCheckedIds );
    checkStringWithLinks("ArgumentValue", argValueSO.getValue(), allowedReferences);
  }

  /**
   * Traverses the activity graph from its root node along outgoing edges and into regions, with a
   * single visited set shared by the whole walk.
   */
  protected void checkHasValidActivityDiagram(Set<ElementKind> allowedClasses,
      Set<ElementKind> allowedCalls, Set<ElementKind> allowedReferences)
      throws CheckFailedException {
    ADActivityDiagramSO activityDiagramSO = null;
    try {
      activityDiagramSO = SOGetterSetter.getActivityDiagramSO(this.fullname, (XmElementDetailPO) this.element);
    } catch (Exception e) {
      throw fail("The implementation is not an ActivityDiagram");
    }
    checkNode(activityDiagramSO.getRoot(), allowedClasses, allowedCalls, allowedReferences,
        new HashSet<String>());
  }

  /**
   * Only the three region types shown expose a start node here; for any other region type, no
   * inner node is reached from this method.
   */
  private void checkRegion(ADRegionSO regionSO, Set<ElementKind> allowedClasses,
      Set<ElementKind> allowedCalls, Set<ElementKind> allowedRefs,
      Set<String> alreadyChecked) throws CheckFailedException {
    Object o = null;
    if (regionSO instanceof ADJoinForkRegionSO) {
      o = ((ADJoinForkRegionSO) regionSO).getStartNode();
    } else if (regionSO instanceof ADSubActivityRegionSO) {
      o = ((ADSubActivityRegionSO) regionSO).getStartNode();
    } else if (regionSO instanceof ADSynchronizedRegionSO) {
      o = ((ADSynchronizedRegionSO) regionSO).getStartNode();
    }
    if (o != null) {
      // Passes the same visited set, so a node reachable both inside and outside a region is
      // checked once.
      checkNode((ADAbstractNodeSO) o, allowedClasses, allowedCalls, allowedRefs, alreadyChecked);
    }
  }

  private void checkNode(ADAbstractNodeSO nodeSO, Set<ElementKind> allowedClasses,
      Set<ElementKind> allowedCalls, Set<ElementKind> allowedRefs, Set<String> alreadyChecked)
      throws CheckFailedException {
    // Guards against cycles and shared successors: for edges A→B and B→A, A is marked, then B is
    // marked, and the edge back to A returns here.
    if (nodeSO == null || alreadyChecked.contains(nodeSO.getLocalId())) {
      return; // nothing to do
    }
    // Marking before dispatch is what stops recursion on loops; marking afterwards would recurse
    // back into the same node endlessly.
    alreadyChecked.add(nodeSO.getLocalId());
    if (nodeSO instanceof ADOperationCallNodeSO) {
      ADOperationCallNodeSO callNode = (ADOperationCallNodeSO) nodeSO;
      checkId("Class", callNode.getClazzId(), false, allowedClasses, null);
      checkId("OperationCall", callNode.getOperationId(), false, allowedCalls, null);
      Set<String> alreadyCheckedArgumentIds = new HashSet<String>();
      for (ADArgumentValueSO argumentSO : callNode.getArgumentValues()) {
        checkArgumentValue(callNode.getOperationId(), argumentSO, allowedRefs, alreadyCheckedArgumentIds);
      }
    } else if (nodeSO instanceof ADTestFlowNodeSO) {
      checkId("TestFlowReference", ((ADTestFlowNodeSO) nodeSO).getTestFlowId(), false,
          ElementKindUtil.TEST_FLOW_KINDS, null);
    } else if (nodeSO instanceof ADRegionSO) {
      checkRegion((ADRegionSO) nodeSO, allowedClasses, allowedCalls, allowedRefs, alreadyChecked);
    }
    // Successors are followed for every node kind, including regions after their inner nodes have
    // been walked.
    for (ADEdgeSO edgeSO : nodeSO.getOutEdges()) {
      checkNode(edgeSO.getToNode(), allowedClasses, allowedCalls, allowedRefs, alreadyChecked);
    }
  }
}
