/*
 * Points the calls of a copied test composition at the copied elements. The CPCompositionSO is
 * read from the XmTestCompositionPO and checked while unchanged. Its root call, if any, is handed
 * to a CompositionAdapter built with this adapter's model element and access, and the structure is
 * then written back.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCompositionPO;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class TestCompositionAdapter extends AbstractCopyAdapter {

  protected TestCompositionAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    XmTestCompositionPO composition = (XmTestCompositionPO)po;
    CPCompositionSO compositionSO = SOGetterSetter.getCompositionSO(fullName, composition);

    // Check if any of the referenced elements are invisible
    InvisibleRefChecker.doCheck(compositionSO, modelElement, authAccess);

    CPCallSO root = compositionSO.getRoot();
    // With no root, nothing is bent, yet the structure is still written back below.
    if (root != null) {
      // Unlike the other steps here, this call also receives the UUID map.
      new CompositionAdapter(modelElement, authAccess).bendTestFlowAndParameterSet(root, originalId2CopyPO, originalUUID2CopyPO);
    }

    SOGetterSetter.setCompositionSO(fullName, composition, compositionSO);
  }
}
