/*
 * Extends flow bending to main flows: the inherited step rewrites ids in the implementation, then
 * the duration text has its embedded typed ids remapped to the copies.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractMainFlowPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Main Flow adapter.
 */
public class AbstractMainFlowAdapter extends AbstractFlowAdapter {

  protected AbstractMainFlowAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, 
      Map<String, IElementVersionPO> originalUUID2CopyPO) {
    super.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);
    final XmAbstractMainFlowPO mainFlow = (XmAbstractMainFlowPO) po;
    final String duration = mainFlow.getDuration();
    // A null duration is left as it is, so the setter runs only for existing text; id segments
    // that are not keys of originalId2CopyPO keep their old value.
    if (duration != null) {
      mainFlow.setDuration(bendString(duration, originalId2CopyPO));
    }
  }
}
