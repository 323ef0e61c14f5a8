/*
 * Bends admin cases: the main-flow steps run first, then the admin case's parameter table is read,
 * checked for invisible references, bent by ParameterTableAdapter and stored back.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Admin case adapter.
 */
public class AdminCaseAdapter extends AbstractMainFlowAdapter {

  protected AdminCaseAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po,
      Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
    super.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);
    final XmAdminCasePO adminCase = (XmAdminCasePO) po;
    final PTParameterTableSO so = SOGetterSetter.getParameterTableSO(fullName, adminCase);
    // The check runs on the table as read, before any of its ids are rewritten, so it looks at the
    // references to the original elements and their parents.
    de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(so, modelElement, authAccess);
    ParameterTableAdapter.bendParameterTable(so, originalId2CopyPO);
    // Writing the SO back is what puts the bent ids into the PO.
    SOGetterSetter.setParameterTableSO(fullName, adminCase, so);
  }
}
