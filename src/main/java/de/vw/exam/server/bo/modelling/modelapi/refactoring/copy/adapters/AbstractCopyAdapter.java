package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.List;
import java.util.Map;

/**
 * Basic class for copy adapters.
 */
public abstract class AbstractCopyAdapter {

  /**
   * for internal use.
   */
  protected final IModelElement modelElement;
  /**
   * for internal use.
   */
  protected final AuthAccess authAccess;

  /**
   * Both collaborators are handed to InvisibleRefChecker before any embedded reference is bent.
   */
  protected AbstractCopyAdapter(IModelElement modelElement, AuthAccess authAccess) {
    this.modelElement = modelElement;
    this.authAccess = authAccess;
  }
  
  /**
   * required to implement copy adapters. This method gets called during
   * deep cloning of model elements to bend the embedded id elements to the curret 
   * id situation
   * 
   * @param fullName naming service
   * @param po the po to bend
   * @param originalId2CopyPO map from original id to copied po
   * @param originalUUID2CopyPO map from original uuid to copied po
   */
  public abstract void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, 
      Map<String, IElementVersionPO> originalUUID2CopyPO);

  /**
   * Rewrites every typed ID embedded in text and keeps the text in between. Null stays null. For a
   * split such as [text, id, text, id, text], only indices 1 and 3 are bent before merging.
   */
  public static String bendString(String original, Map<Long, IElementVersionPO> originalId2CopyPO) {
    if (original == null) {
      return null;
    }
    final List<String> splitted = TextWithLinksUtil.splitPythonCodeAtTypedIds(original);
    // Starts at 1 and steps by 2 because only odd positions hold IDs.
    for (int i = 1; i < splitted.size(); i += 2) {
      final String split = splitted.get(i);
      final String newId = bendId(split, originalId2CopyPO);
      splitted.set(i, newId);
    }
    return TextWithLinksUtil.mergeSplittedPythonCode(splitted);
  }
  
  /**
   * Null or empty input yields "" rather than null, so callers that write the result back turn a
   * null field into an empty string. An ID missing from the map is returned unchanged.
   */
  public static String bendId(String id, Map<Long, IElementVersionPO> originalId2CopyPO) {
    if (id == null || id.isEmpty()) { return ""; }
    final Long poId = IdUtil.asPO(id);
    String newId = id;
    if (originalId2CopyPO.keySet().contains(poId)) {
      final String newPOId = IdUtilPO.asXML(originalId2CopyPO.get(poId));
      final String oldPOId = IdUtil.asXML(poId);
      // Replaces only the old PO part, so any other characters of the typed ID are kept. Every
      // occurrence of the old XML ID is swapped.
      newId = id.replace(oldPOId, newPOId);
    }
    return newId;
  }
  
  /**
   * utility method to check activities, sequence diagrams and python bodies for potential IDs and 
   * to bend them.
   * 
   * @param fullName naming service
   */
  protected void bendImplementation(IFullNameFetcher fullName, XmElementDetailPO po, XmImplementedAsKind implementedAs, 
      Map<Long, IElementVersionPO> originalId2CopyPO) {
    // Each kind follows the same order: check visibility, bend, then write the SO back to the PO.
    // The check runs first, so it sees the source references and throws before anything is
    // changed. Any other kind leaves the PO untouched.
    switch (implementedAs) {
      case ACTIVITY_DIAGRAM:
        final ADActivityDiagramSO activityDiagramSO = SOGetterSetter.getActivityDiagramSO(fullName, po);
        de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(activityDiagramSO, modelElement, authAccess);
        ActivityDiagramAdapter.bendADNode(activityDiagramSO.getRoot(), originalId2CopyPO);
        // Update PO
        SOGetterSetter.setActivityDiagramSO(fullName, po, activityDiagramSO);
        break;
      case SEQUENCE_DIAGRAM:
        final SDSequenceDiagramSO sequenceDiagramSO = SOGetterSetter.getSequenceDiagramSO(fullName, po);
        de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(sequenceDiagramSO, modelElement, authAccess);
        for (final SDLifelineSO lifelineSO : sequenceDiagramSO.getLifelines()) {
          SequenceDiagramAdapter.bendLifeline(lifelineSO, originalId2CopyPO);
        }
        SequenceDiagramAdapter.bendStepSO(sequenceDiagramSO.getRootStep(), originalId2CopyPO);
        // Update PO
        SOGetterSetter.setSequenceDiagramSO(fullName, po, sequenceDiagramSO);
        break;
      case PYTHON_BODY:
        // PYTHON_BODY requires po to be an XmOperationPO; otherwise the cast throws
        // ClassCastException.
        final XmOperationPO op = (XmOperationPO) po;
        final String pythonBody = SOGetterSetter.getPythonBody(fullName, op);
        de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(pythonBody, modelElement, authAccess);
        SOGetterSetter.setPythonBody(fullName, op, bendString(pythonBody, originalId2CopyPO));
        break;
      default:
        break;
    }
  }

  /**
   * Bends references inside of method arguments.
   * 
   * @param fullName naming service
   * @param operation operation to be checked
   * @param originalId2CopyPO mapping of old id to copied po
   */
  protected void bendArguments(IFullNameFetcher fullName, XmElementDetailPO operation, Map<Long, IElementVersionPO> originalId2CopyPO) {
    // Same order as bendImplementation: check the unbent SO, bend it, then store it.
    final OpOperationSO operationSO = SOGetterSetter.getOperationSO(fullName, operation); 
    de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(operationSO, modelElement, authAccess);
    // Bend arguments
    for (final OpArgumentSO argumentSO : operationSO.getArgs()) {
      // Both fields go through bendId, so null values are written back as "".
      argumentSO.setEnumType(bendId(argumentSO.getEnumType(), originalId2CopyPO));
      argumentSO.setDefaultLiteral(bendId(argumentSO.getDefaultLiteral(), originalId2CopyPO));
    }
    // Update PO
    SOGetterSetter.setOperationSO(fullName, operation, operationSO);
  }
}
