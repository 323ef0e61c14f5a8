/*
 * Rewrites the references inside a flow's implementation after the flow has been deep-cloned. It
 * reads the flow's implementation kind and passes the flow to the inherited bendImplementation,
 * which checks visibility and then rewrites ids in the activity diagram, sequence diagram or
 * Python body.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Copy adapter for cloning activity flows.
 */
public class AbstractFlowAdapter extends AbstractCopyAdapter {

  protected AbstractFlowAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, 
      Map<String, IElementVersionPO> originalUUID2CopyPO) {
    // The cast throws ClassCastException unless the element is a flow; the original-UUID map is
    // not used here.
    final XmAbstractFlowPO mainFlow = (XmAbstractFlowPO) po;
    final XmImplementedAsKind implementedAs = mainFlow.getImplementedAs();
    bendImplementation(fullName, mainFlow, implementedAs, originalId2CopyPO);
  }
}
