package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.so.tag.TagValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Map;

/**
 * Used for all 1st level nested data objects, since they are nearly identical.
 * Mains are: WorkItems.
 */
public class ElementVersionAdapter extends AbstractCopyAdapter {

  protected ElementVersionAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  /**
   * Since all references are connections to ids or strings, both the "name"
   * reference and all related Doc, Stereotype and PropertyAssignment elements
   * will be adapted.
   */
  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {

    //
    // bendReferences is able to "bend" the copied elements it is pointing to
    // now! It will substitute the old "ID" And the corresponding string
    // references:
    //    
    po.setName(bendString(po.getName(), originalId2CopyPO));

    //
    // Now change related Data objects
    //
    DocSO docSO = SOGetterSetter.getDocSO(fullName, po);
    // The check runs on the unbent doc, so it sees the references that still point to the
    // originals. Moving it after the bending would change what it inspects.
    InvisibleRefChecker.doCheck(docSO, modelElement, authAccess);
    docSO.setHistory(bendString(docSO.getHistory(), originalId2CopyPO));
    for (DocDescriptionSO description : docSO.getDescriptions()) {
      description.setDescription(bendString(description.getDescription(), originalId2CopyPO));
    }
    // The bent doc is written back to po only here. The tag assignments below follow the same get,
    // check, bend, set order.
    SOGetterSetter.setDocSO(fullName, po, docSO);

    //
    // Now the AssignedStereotypes - pointing sometimes to tagvalues
    //
    TagAssignmentsSO tagAssignmentsSO = SOGetterSetter.getTagAssignmentsSO(fullName, po);
    InvisibleRefChecker.doCheck(tagAssignmentsSO, modelElement, authAccess);
    for (TagStereotypeAssignmentSO assignment : tagAssignmentsSO.getAssignedStereotypes()) {
      // Stereotype and tag definition ids go through bendId. Tag values go through bendString,
      // because they may embed string references.
      assignment.setStereoId(bendId(assignment.getStereoId(), originalId2CopyPO));
      for (TagValueSO value : assignment.getTagValues()) {
        value.setTagDefId(bendId(value.getTagDefId(), originalId2CopyPO));
        value.setValue(bendString(value.getValue(), originalId2CopyPO));
      }
    }
    SOGetterSetter.setTagAssignmentSO(fullName, po, tagAssignmentsSO);

    //
    // Form all elements: ICONS are modeled Stereotypes. So they will refer to an
    // element equal to this!
    //
    Long iconId = po.getIconStereotypeId();
    // An unset icon id is skipped. If the icon stereotype was not copied along, the id is left
    // pointing at the original stereotype.
    if (!IdUtil.isNull(iconId)) {
      IElementVersionPO iconPO = originalId2CopyPO.get(iconId);
      if (iconPO != null) {
        // an icon is available. reference it again!
        po.setIconStereotypeId(IdUtilPO.asPO(iconPO));
      }
    }
  }
}
