/*
 * Bends references of a copied test case in two stages. First the parent AbstractTestCaseAdapter
 * does its share. Then the parameter table the test case carries is read from the XmTestCasePO,
 * checked, bent with the same walk ParameterTableAdapter uses and written back.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class TestCaseAdapter extends AbstractTestCaseAdapter {

  protected TestCaseAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    // This runs before the parameter table is read, so the table is taken from the PO after
    // whatever the parent has set on it.
    super.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);

    XmTestCasePO testCase = (XmTestCasePO)po;

    PTParameterTableSO so = SOGetterSetter.getParameterTableSO(fullName, testCase);

    // Check references to invisible elements in the parameter table
    InvisibleRefChecker.doCheck(so, modelElement, authAccess);
    ParameterTableAdapter.bendParameterTable(so, originalId2CopyPO);
    SOGetterSetter.setParameterTableSO(fullName, testCase, so);
  }

}
