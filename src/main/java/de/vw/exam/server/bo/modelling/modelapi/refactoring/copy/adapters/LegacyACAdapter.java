/*
 * Copy adapter that CopyAdapterFactory returns for XmLegacyAdminCasePO. It adds no steps of its
 * own and bends references exactly as AbstractMainFlowAdapter does.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class LegacyACAdapter extends AbstractMainFlowAdapter {

  protected LegacyACAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
    // Legacy admin cases get the full main-flow handling of the parent unchanged.
    super.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);
  }
}
