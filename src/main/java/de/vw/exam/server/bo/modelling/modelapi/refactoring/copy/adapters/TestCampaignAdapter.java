/*
 * Points the suites and system configurations of a copied test campaign at the copied elements.
 * The TPTestCampaignSO is read from the XmTestCampaignPO and checked for invisible references
 * while unchanged. It is then edited suite by suite and handed back to the same PO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.so.tp.TPSysConfigSO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class TestCampaignAdapter extends AbstractCopyAdapter {

  protected TestCampaignAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    XmTestCampaignPO testCampaign = (XmTestCampaignPO)po;
    TPTestCampaignSO testCampaignSO = SOGetterSetter.getTestCampaignSO(fullName, testCampaign);

    // Check if any of the referenced elements are invisible
    InvisibleRefChecker.doCheck(testCampaignSO, modelElement, authAccess);

    for (TPTestSuiteSO testSuite : testCampaignSO.getSuites()) {
      // For each suite, the suite id and the id of each of its system configs go through bendId,
      // while the runs text goes through bendString.
      testSuite.setSuiteId(bendId(testSuite.getSuiteId(), originalId2CopyPO));

      String runs = testSuite.getRuns();
      // Runs may be null; it is then kept null and bendString is not called.
      if (runs != null) {
        testSuite.setRuns(bendString(runs, originalId2CopyPO));
      }

      for (TPSysConfigSO sysConfig : testSuite.getSysConfigs()) {
        sysConfig.setId(bendId(sysConfig.getId(), originalId2CopyPO));
      }
    }
    SOGetterSetter.setTestCampaignSO(fullName, testCampaign, testCampaignSO);
  }
}
