/*
 * Points the interface and implementation of each assignment in a copied system configuration at
 * the copied elements. The SCSystemConfigSO is read from the XmSystemConfigurationPO, and its
 * assignments are edited in place. The structure is then handed back through setSystemConfigSOs.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmSystemConfigurationPO;
import de.vw.exam.server.data.design.so.sc.SCAssignmentSO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class SystemConfigurationAdapter extends AbstractCopyAdapter {

  protected SystemConfigurationAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    XmSystemConfigurationPO systemConfiguration = (XmSystemConfigurationPO)po;
    SCSystemConfigSO systemConfigSO = SOGetterSetter.getSystemConfigSO(fullName, systemConfiguration);

    for (SCAssignmentSO assignment : systemConfigSO.getAssignments()) {
      // Each end goes through bendId with the same map on its own, so each end is treated
      // independently of the other.
      assignment.setInterface(bendId(assignment.getInterface(), originalId2CopyPO));
      assignment.setImplementation(bendId(assignment.getImplementation(), originalId2CopyPO));
    }
    SOGetterSetter.setSystemConfigSOs(fullName, systemConfiguration, systemConfigSO);
  }
}
