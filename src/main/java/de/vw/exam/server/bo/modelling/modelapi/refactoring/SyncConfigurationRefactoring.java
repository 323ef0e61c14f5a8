/*
 * Removes an attribute mapping from a requirement sync configuration's mapping list. getSO returns
 * the mappings SO that the SaveContext already holds for the configuration's PO id. If there is
 * none, getSO loads the SO from the element detail and registers it with the detail's lockv2
 * value, so removeMapping edits either the SO that was already in the context or the one it just
 * registered.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingSO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingsSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Utility class for refactoring operations on requirement sync configurations.
 *
 */
public class SyncConfigurationRefactoring {

   private final IModelElement modelElement;
   private final SaveContext ctx;

   /**
    * Creates refactoring instance.
    *
    * @param modelElement must not be <code>null</code>.
    * @param ctx og-conversation context, must not be <code>null</code>.
    */
   public SyncConfigurationRefactoring(IModelElement modelElement, SaveContext ctx) {
      this.modelElement = modelElement;
      this.ctx = ctx;
   }

   /**
    * Removes only the first mapping whose exam id equals elementId and then stops; further
    * duplicates stay. Because equals is called on getExamId, each mapping checked must have a
    * non-null exam id. With no match the list is unchanged, but a newly loaded SO has still been
    * registered.
    */
   public void removeMapping(IFullNameFetcher fullName, IElementVersionPO syncConfig, String elementId) {
      RQAttributeMappingsSO so = getSO(fullName, syncConfig);

      Iterator<RQAttributeMappingSO> it = so.getMappings().iterator();
      while (it.hasNext()) {
         RQAttributeMappingSO mapping = it.next();
         if (mapping.getExamId().equals(elementId)) {
            it.remove();
            break;
         }
      }
   }

   /**
    * The element itself serves as the detail when it is one; otherwise the detail is looked up by
    * PO id and element kind.
    */
   private RQAttributeMappingsSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
      Long id = IdUtilPO.asPO(element);
      RQAttributeMappingsSO so = ctx.getSO(RQAttributeMappingsSO.class, id);
      if (so == null) {
         XmElementDetailPO detail;
         if (element instanceof XmElementDetailPO) {
            detail = (XmElementDetailPO) element;
         } else {
            detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
         }
         so = SOGetterSetter.getAttributeMappingsSO(fullName, detail);
         ModifySOData<RQAttributeMappingsSO> msod = new ModifySOData<>(id, so, detail.getLockv2());
         ctx.addModifySOData(msod);
      }
      return so;
   }

}
