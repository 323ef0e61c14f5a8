/*
 * Copy adapter for test activities that bends references only through AbstractFlowAdapter and adds
 * no handling of its own.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class TestActivityAdapter extends AbstractFlowAdapter {

  protected TestActivityAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    // All bending is left to the parent's bendReferences, which gets all four arguments as
    // received.
    super.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);
    // Nothing to do in addition
  }
}
