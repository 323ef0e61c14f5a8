/*
 * Removes interface and implementation assignments from a system configuration. Both removal
 * methods get the SCSystemConfigSO through getSO. getSO reuses the instance the SaveContext holds
 * for the configuration's PO id, or loads it from the element detail and registers it with the
 * detail's lockv2 value. Either way, the list the methods edit belongs to the SO that ends up in
 * the context.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.sc.SCAssignmentSO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Utility class for refactoring operations on system configurations.
 *
 */
public class SysConfigRefactoring {

   private final IModelElement modelElement;
   private final SaveContext ctx;

   /**
    * Creates refactoring instance.
    *
    * @param modelElement must not be <code>null</code>.
    * @param ctx og-conversation context, must not be <code>null</code>.
    */
   public SysConfigRefactoring(IModelElement modelElement, SaveContext ctx) {
      this.modelElement = modelElement;
      this.ctx = ctx;
   }

   /**
    * Drops only the first assignment whose interface equals interfaceId and then stops; later
    * assignments with the same interface remain. Each assignment checked must have a non-null
    * interface, since equals is called on it.
    */
   public void removeInterface(IFullNameFetcher fullName, IElementVersionPO sysConfig, String interfaceId) {
      SCSystemConfigSO so = getSO(fullName, sysConfig);

      Iterator<SCAssignmentSO> it = so.getAssignments().iterator();
      while (it.hasNext()) {
         SCAssignmentSO ass = it.next();
         if (ass.getInterface().equals(interfaceId)) {
            it.remove();
            break;
         }
      }
   }

   /**
    * Unlike removeInterface this loop does not stop at the first match. Every assignment whose
    * implementation equals classId is removed; for example, two assignments of different
    * interfaces to the same class both go.
    */
   public void removeImplementation(IFullNameFetcher fullName, IElementVersionPO sysConfig, String classId) {
      SCSystemConfigSO so = getSO(fullName, sysConfig);

      Iterator<SCAssignmentSO> it = so.getAssignments().iterator();
      while (it.hasNext()) {
         SCAssignmentSO ass = it.next();
         if (ass.getImplementation().equals(classId)) {
            it.remove();
         }
      }
   }

   /**
    * Loads and registers the SO only when the context returns none for this id. The detail is the
    * element itself if it already is a detail, otherwise it is looked up by PO id and element
    * kind.
    */
   private SCSystemConfigSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
      Long id = IdUtilPO.asPO(element);
      SCSystemConfigSO sd = ctx.getSO(SCSystemConfigSO.class, id);
      if (sd == null) {
         XmElementDetailPO detail;
         if (element instanceof XmElementDetailPO) {
            detail = (XmElementDetailPO) element;
         } else {
            detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
         }
         sd = SOGetterSetter.getSystemConfigSO(fullName, detail);
         ModifySOData<SCSystemConfigSO> msod = new ModifySOData<>(id, sd, detail.getLockv2());
         ctx.addModifySOData(msod);
      }
      return sd;
   }

}
