package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.so.common.ReferenceFinderFactory;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Detects invisible references (i.e. parents of referenced elements which may not be seen by the
 * user) and throws an exception.
 */
public class InvisibleRefChecker {

  /**
   * Only static use; no instances.
   */
  private InvisibleRefChecker() {
    // Nothing to do
  }

  /**
   * Performs checking.
   * 
   * @param object object to be checked
   * @param modelElement business object of the model manager
   * @param authAccess business object of authorization
   */
  public static void doCheck(Object object, IModelElement modelElement, AuthAccess authAccess) {
    // refs is extended in place below, so the collected set must accept additions.
    Set<Long> refs = ReferenceFinderFactory.collectReferences(object);
    // Variable mappings also reference the children of the referenced elements
    if (object instanceof VMVariableMappingSO) {
      // Children are looked up only for the directly referenced IDs. Parents are added afterwards,
      // so parents of these children are covered as well.
      final Map<Long, List<IdObjBranchVersion>> children = modelElement.findElementChildren(refs);
      for (final List<IdObjBranchVersion> ids : children.values()) {
        // Child IDs are converted before they go into the same Long set as the other references.
        refs.addAll(IdUtilPO.versionAsPOList0(ids));
      }
    }
    // Add the parent IDs to invisible refs
    modelElement.addParentHierarchy(refs, authAccess.getParentHierarchy(), true);
    // Check refs
    // Checks all refs and will throw an exception if any of the refs is not visible
    authAccess.checkVisible(refs);
  }
}
