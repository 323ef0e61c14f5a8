/*
 * Bends a composition's call tree after copying. The composition SO is read from the PO, checked
 * for invisible references, and its root call is walked depth-first; each call gets its test flow
 * and parameter set ids remapped by PO id and its call id remapped by UUID. The SO is then written
 * back to the PO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmCompositionPO;
import de.vw.exam.server.data.design.so.common.CallIDUtil;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Map;

/**
 * Copy adapter for compositions.
 */
public class CompositionAdapter extends AbstractCopyAdapter {

  protected CompositionAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, 
      Map<String, IElementVersionPO> originalUUID2CopyPO) {
    // Get SO
    final XmCompositionPO composition = (XmCompositionPO) po;
    final CPCompositionSO compositionSO = SOGetterSetter.getCompositionSO(fullName, composition);
    de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(compositionSO, modelElement, authAccess);
    // Bend root
    final CPCallSO root = compositionSO.getRoot();
    // With no root call nothing is bent, but the SO is still written back.
    if (root != null) {
      bendTestFlowAndParameterSet(root, originalId2CopyPO, originalUUID2CopyPO);
      
    }
    // Update PO
    SOGetterSetter.setCompositionSO(fullName, composition, compositionSO);
  }

  /**
   * Bends the test flow and parameter set of a call.
   * 
   * @param callSO Call SO to be bent
   * @param originalId2CopyPO Mapping of old id to copied po
   * @param originalUUID2CopyPO Mapping of old uuid to copied po
   */
  protected void bendTestFlowAndParameterSet(CPCallSO callSO, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String,IElementVersionPO> originalUUID2CopyPO) {
    // Test flow
    final Long testFlowId = IdUtil.asPO(callSO.getTestFlowId());
    // Null ids are skipped, and the id is only overwritten when the looked-up copy yields a
    // non-null XML id.
    if (!IdUtil.isNull(testFlowId)) {
      final String newTestFlowId = IdUtilPO.asXML(originalId2CopyPO.get(testFlowId));
      if (!IdUtil.isNull(newTestFlowId)) {
        callSO.setTestFlowId(newTestFlowId);
      }
    }
    // Parameter set
    final Long parameterSetId = IdUtil.asPO(callSO.getParameterSetId());
    // Parameter set ids follow the same rule as test flow ids.
    if (!IdUtil.isNull(parameterSetId)) {
      final String newParameterSetId = IdUtilPO.asXML(originalId2CopyPO.get(parameterSetId));
      if (!IdUtil.isNull(newParameterSetId)) {
        callSO.setParameterSetId(newParameterSetId);
      }
    }
    // CallId
    final String[] split = callSO.getCallID().split("_");
    // Call ids are expected as exactly two parts split by an underscore, the first being an
    // original UUID; anything else is left as it is. For example, with call id "u1_5" and u1
    // mapped to a copy whose UUID is u2, the new id is built by CallIDUtil from u2 and 5.
    if (split.length == 2) {
      // The bending is done by the UUID
      final IElementVersionPO newPO = originalUUID2CopyPO.get(split[0]);
      if (newPO != null) {
        final String newUUID = newPO.getUuid();
        callSO.setCallID(CallIDUtil.getCallId(newUUID, split[1]));
      }
    }
    // Recursing into the called calls covers the whole tree below the root.
    for (final CPCallSO so : callSO.getCalled()) {
      bendTestFlowAndParameterSet(so, originalId2CopyPO, originalUUID2CopyPO);
    }
  }
}
