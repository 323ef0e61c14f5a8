/*
 * Clears the system-object flag on a copied stereotype and bends no references.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.classification.XmStereotypePO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class StereotypeAdapter extends AbstractCopyAdapter {

  protected StereotypeAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    // The PO must be an XmStereotypePO, otherwise the cast throws ClassCastException. The flag is
    // set on that PO directly, with no structure object read or written back.
    XmStereotypePO detail = (XmStereotypePO)po;
    detail.setSystemObject(false);
  }
}
