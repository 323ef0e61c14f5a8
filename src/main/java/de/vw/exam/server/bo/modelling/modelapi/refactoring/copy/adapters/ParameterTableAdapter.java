/*
 * Rewrites references inside a parameter table, which is copied along with its container element,
 * so that they point to the copies made in the same operation. bendReferences casts the copied PO
 * to XmElementDetailPO, reads its PTParameterTableSO, runs the invisible-reference check on the
 * still unchanged table, bends the table and hands it back to the PO. bendParameterTable holds the
 * walk over the table and is static so that TestCaseAdapter can apply it to the table a test case
 * carries.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.pt.PTClassificationDimensionSO;
import de.vw.exam.server.data.design.so.pt.PTClassificationValueSO;
import de.vw.exam.server.data.design.so.pt.PTFilterExpressionSO;
import de.vw.exam.server.data.design.so.pt.PTFilterSO;
import de.vw.exam.server.data.design.so.pt.PTParameterGroupSO;
import de.vw.exam.server.data.design.so.pt.PTParameterSO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.so.pt.PTValueSO;
import de.vw.exam.server.data.design.so.pt.PTVariantSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class ParameterTableAdapter extends AbstractCopyAdapter {

  protected ParameterTableAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    // A PO of any other type fails here with ClassCastException before anything is read or
    // changed.
    XmElementDetailPO ptContainerPO = (XmElementDetailPO)po;
    PTParameterTableSO so = SOGetterSetter.getParameterTableSO(fullName, ptContainerPO);
    // This runs on the table as read, before any id is bent, so the check sees the references as
    // they were copied.
    InvisibleRefChecker.doCheck(so, modelElement, authAccess);

    bendParameterTable(so, originalId2CopyPO);

    SOGetterSetter.setParameterTableSO(fullName, ptContainerPO, so);
  }

  protected static void bendParameterTable(PTParameterTableSO so, Map<Long, IElementVersionPO> originalId2CopyPO)
  {
    // Identifiers of dimensions, groups, parameters, assigned classification values and filter
    // expressions go through bendId with the map. The cell values of variants are held as strings,
    // so they go through bendString instead.
    for (PTClassificationDimensionSO ptDimensionSO : so.getDimensions()) {
      ptDimensionSO.setId(bendId(ptDimensionSO.getId(), originalId2CopyPO));
    }

    for (PTVariantSO ptVariantSO : so.getVariants()) {
      for (PTClassificationValueSO ptClassificationValueSO : ptVariantSO.getAssignedClassificationValues()) {
        ptClassificationValueSO.setId(bendId(ptClassificationValueSO.getId(), originalId2CopyPO));
      }

      for (PTValueSO ptValueSO : ptVariantSO.getValues()) {
        ptValueSO.setValue(bendString(ptValueSO.getValue(), originalId2CopyPO));
      }
    }

    for (PTParameterGroupSO ptParGroupSO : so.getGroups()) {
      ptParGroupSO.setId(bendId(ptParGroupSO.getId(), originalId2CopyPO));
    }

    for (PTParameterSO ptParSO : so.getParameters()) {
      ptParSO.setId(bendId(ptParSO.getId(), originalId2CopyPO));
    }

    for (PTFilterSO ptFilterSO : so.getFilters()) {
      for (PTFilterExpressionSO ptFilterExpressionSO : ptFilterSO.getExpressions()) {
        ptFilterExpressionSO.setId(bendId(ptFilterExpressionSO.getId(), originalId2CopyPO));
      }
    }
  }
}
