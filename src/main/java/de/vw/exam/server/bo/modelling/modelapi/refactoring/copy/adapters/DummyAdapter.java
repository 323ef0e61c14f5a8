package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * A "dummy" adapter for elements without a dedicated adapter; it changes
 * nothing.
 */
public class DummyAdapter extends AbstractCopyAdapter {

  protected DummyAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  /**
   * Leaves po untouched. Any ids or string references it holds still refer to the originals after
   * copying.
   */
  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
    // nothing to "bend" here
  }
}
