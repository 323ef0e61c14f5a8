/*
 * Bends the references of a copied operation; CopyAdapterFactory picks it for XmOperationPO. The
 * operation's implementedAs kind is passed with the id map to the inherited bendImplementation.
 * The argument list is then bent through bendArguments, and both helpers work from
 * originalId2CopyPO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class OperationAdapter extends AbstractCopyAdapter {

  protected OperationAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
    XmOperationPO operation = (XmOperationPO) po;

    XmImplementedAsKind implementedAs = operation.getImplementedAs();
    // The implementation is bent before the arguments. The kind is read once above so the helper
    // gets it together with the PO.
    bendImplementation(fullName, operation, implementedAs, originalId2CopyPO);
    bendArguments(fullName, operation, originalId2CopyPO);
  }
}
