/*
 * Bends test cases: after the main-flow steps (implementation and duration), each listed text
 * property is passed through bendString so that typed ids of copied elements point to their
 * copies.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractTestCasePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Abstract test case adapter.
 */
public class AbstractTestCaseAdapter extends AbstractMainFlowAdapter {

  protected AbstractTestCaseAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }
  
  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, 
      Map<String, IElementVersionPO> originalUUID2CopyPO) {
    // Casting before the super call means an element that is not a test case fails before any of
    // its references are rewritten.
    final XmAbstractTestCasePO testCase = (XmAbstractTestCasePO) po;
    super.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);
    // bendString returns null for a null field, so unset properties stay unset. For example, if a
    // property holds a typed id of element 42 and 42 is a key of originalId2CopyPO, that id's XML
    // text is replaced by the copy's XML id and the rest of the text is kept.
    testCase.setTestCaseId(bendString(testCase.getTestCaseId(), originalId2CopyPO));
    testCase.setFunctionalRequirement(bendString(testCase.getFunctionalRequirement(), originalId2CopyPO));
    testCase.setSyncId(bendString(testCase.getSyncId(), originalId2CopyPO));
    testCase.setVersion(bendString(testCase.getVersion(), originalId2CopyPO));
    testCase.setDuration(bendString(testCase.getDuration(), originalId2CopyPO));
    testCase.setImplementationPriority(bendString(testCase.getImplementationPriority(), originalId2CopyPO));
    testCase.setRiskEvaluation(bendString(testCase.getRiskEvaluation(), originalId2CopyPO));
    testCase.setShadowTestCaseState(bendString(testCase.getShadowTestCaseState(), originalId2CopyPO));
    testCase.setTestCaseId(bendString(testCase.getTestCaseId(), originalId2CopyPO));
    testCase.setTestCaseState(bendString(testCase.getTestCaseState(), originalId2CopyPO));
    testCase.setTestCaseStateComment(bendString(testCase.getTestCaseStateComment(), originalId2CopyPO));
  }
}
