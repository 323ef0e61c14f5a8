/*
 * Points the node references of a copied relationship diagram at the copied elements. The diagram
 * structure is read from the XmRelationDiagramPO and checked for invisible references while still
 * unchanged. It is then edited node by node and written back onto the same PO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.modeldoc.XmRelationDiagramPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.rd.RDAbstractNodeSO;
import de.vw.exam.server.data.design.so.rd.RDNodeSO;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class RelationDiagramAdapter extends AbstractCopyAdapter {

  protected RelationDiagramAdapter(IModelElement modelElement, AuthAccess authAccess)
  {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO)
  {
    XmRelationDiagramPO relationDiagram = (XmRelationDiagramPO)po;
    RDRelationshipDiagramSO relationshipDiagramSO = SOGetterSetter.getRelationshipDiagramSO(fullName, relationDiagram);
    InvisibleRefChecker.doCheck(relationshipDiagramSO, modelElement, authAccess);

    for (RDAbstractNodeSO node : relationshipDiagramSO.getNodes()) {
      // Only RDNodeSO nodes carry a ref; any other kind of RDAbstractNodeSO is left as it is.
      if (node instanceof RDNodeSO) {
        RDNodeSO rdNodeSO = (RDNodeSO)node;
        rdNodeSO.setRef(bendId(rdNodeSO.getRef(), originalId2CopyPO));
      }
    }

    // Hands the edited structure back to the PO, since the loop above changed only the structure
    // object.
    SOGetterSetter.setRelationshipDiagramSO(fullName, relationDiagram, relationshipDiagramSO);
  }
}
