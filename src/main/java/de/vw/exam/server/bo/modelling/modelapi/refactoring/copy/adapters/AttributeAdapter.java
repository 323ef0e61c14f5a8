/*
 * Only enum-typed attributes have their default value checked and bent; attributes of any other
 * Python type are left unchanged.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.PythonType;

import java.util.Map;

/**
 * Copy adapter for attributes.
 */
public class AttributeAdapter extends AbstractCopyAdapter {
  
  protected AttributeAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, 
      Map<String, IElementVersionPO> originalUUID2CopyPO) {
    final XmAttributePO attribute = (XmAttributePO) po;
    // Comparing from the constant means a null Python type simply skips the branch.
    if (PythonType.ENUM.equals(attribute.getPyType())) {
      // The default value is checked before it is rewritten, and a null default stays null because
      // bendString returns null for null.
      de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(attribute.getDefaultValue(), modelElement, authAccess);
      attribute.setDefaultValue(bendString(attribute.getDefaultValue(), originalId2CopyPO));
    } 
  }
}
