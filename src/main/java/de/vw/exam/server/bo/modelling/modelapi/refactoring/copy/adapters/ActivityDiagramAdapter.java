/*
 * Walks an activity diagram from a passage node and rewrites ids of copied elements in place.
 * Guard conditions of outgoing edges are bent for each node; operation call nodes then get their
 * class, operation and argument values bent, test flow nodes their test flow id, and regions are
 * descended into recursively. Visibility checks are left to the caller.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.ad.ADArgumentValueSO;
import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.ad.ADOperationCallNodeSO;
import de.vw.exam.server.data.design.so.ad.ADPassageNodeSO;
import de.vw.exam.server.data.design.so.ad.ADRegionSO;
import de.vw.exam.server.data.design.so.ad.ADTestFlowNodeSO;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Map;

/**
 * Utility class for bending of activity diagram references.
 */
public class ActivityDiagramAdapter {
  
  private ActivityDiagramAdapter() { }

  /**
   * A null node is skipped: the edge loop is guarded and every instanceof test is false for null.
   */
  protected static void bendADNode(ADPassageNodeSO nodeSO, Map<Long, IElementVersionPO> originalId2CopyPO) {
    // attributes
    if (nodeSO != null) {
      for (final ADEdgeSO edge : nodeSO.getOutEdges()) {
        final String guardCondition = edge.getGuardCondition();
        edge.setGuardCondition(AbstractCopyAdapter.bendString(guardCondition, originalId2CopyPO));
      }
    }
    if (nodeSO instanceof ADOperationCallNodeSO) {
      bendOperationCallNode((ADOperationCallNodeSO) nodeSO, originalId2CopyPO);
    } else if (nodeSO instanceof ADTestFlowNodeSO) {
      bendTestFlowNode((ADTestFlowNodeSO) nodeSO, originalId2CopyPO);
    // recurse
    } else if (nodeSO instanceof ADRegionSO) {
      // Recursion reaches nested regions to any depth, one call per passage node.
      for (final ADPassageNodeSO passageNode : ((ADRegionSO) nodeSO).getPassageNodes()) {
        bendADNode(passageNode, originalId2CopyPO);
      }
    }
  }

  private static void bendOperationCallNode(ADOperationCallNodeSO operationCallNode, 
      Map<Long, IElementVersionPO> originalId2CopyPO) {
    // attributes
    final Long classId = IdUtil.asPO(operationCallNode.getClazzId());
    // The class id is replaced as a whole by the copy's XML id, and only when its PO id is a key
    // of the map; otherwise it is kept.
    if (originalId2CopyPO.keySet().contains(classId)) {
      final String newClassId = IdUtilPO.asXML(originalId2CopyPO.get(classId));
      operationCallNode.setClazzId(newClassId);
    }
    // The operation id goes through bendId, which swaps only the old id's XML text inside the
    // string and returns an empty string for a null or empty id.
    final String newOperationId = AbstractCopyAdapter.bendId(operationCallNode.getOperationId(), originalId2CopyPO);
    operationCallNode.setOperationId(newOperationId);
    for (final ADArgumentValueSO valueSO : operationCallNode.getArgumentValues()) {
      valueSO.setValue(AbstractCopyAdapter.bendString(valueSO.getValue(), originalId2CopyPO));
    }
  }

  private static void bendTestFlowNode(ADTestFlowNodeSO testFlow, Map<Long, IElementVersionPO> originalId2CopyPO) {
    // attributes
    final Long testFlowId = IdUtil.asPO(testFlow.getTestFlowId());
    if (originalId2CopyPO.keySet().contains(testFlowId)) {
      final String newTestFlowId = IdUtilPO.asXML(originalId2CopyPO.get(testFlowId));
      testFlow.setTestFlowId(newTestFlowId);
    }
  }
}
