/*
 * Rewrites references in the default value of a copied tag definition. The default value is a
 * string held on the XmTagDefinitionPO itself. It is first passed to the invisible-reference check
 * and then replaced with what bendString returns for it.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.classification.XmTagDefinitionPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class TagDefinitionAdapter extends AbstractCopyAdapter {

  protected TagDefinitionAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    XmTagDefinitionPO tagDefinition = (XmTagDefinitionPO)po;

    // Check reference to invisible name in default value
    InvisibleRefChecker.doCheck(tagDefinition.getDefaultValue(), modelElement, authAccess);
    // The value is set straight on the PO; unlike the structure-based adapters, there is no
    // structure object to write back.
    tagDefinition.setDefaultValue(bendString(tagDefinition.getDefaultValue(), originalId2CopyPO));
  }
}
