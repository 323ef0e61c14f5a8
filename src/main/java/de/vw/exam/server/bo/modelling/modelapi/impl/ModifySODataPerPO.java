package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SavePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Data for a set of {@link ModifySOData}, that refer to the same PO.<br/>
 * Used to collect {@link SaveSOExecutor}, {@link SavePOExecutor} and {@link IElementVersionPO} per PO.
 */
class ModifySODataPerPO {

   /**
    * SO to save on this PO
    */
   private final List<ModifySOData<EObject>> modifies = new ArrayList<>(2);
   /**
    * PO
    */
   private IElementVersionPO element = null;
   /**
    * Executor for saving SO data.
    */
   private SaveSOExecutor<EObject>[] saveSOExecutors = null;
   /**
    * Executor for saving PO data.
    */
   private SavePOExecutor<IElementVersionPO> savePOExecutor = null;

   /**
    * New instance
    */
   public ModifySODataPerPO() {
      super();
   }

   public void add(final ModifySOData<EObject> saveData) {
      // The order of adding defines the index used for the executor array.
      this.modifies.add(saveData);
   }

   public List<ModifySOData<EObject>> getModifies() {
      // Returns the live list, not a copy; adding through it changes the size used by
      // createSaveSOExecutorsArray.
      return this.modifies;
   }

   /**
    * Load Element by Id
    *
    * @param modelElement
    *           gain access to modelapi with this.
    * @param andTypes
    *           possible kinds for this element.
    * @param needsDetail
    *           if true, we load the full element, otherwise without detail data.
    * @return persistent element of this SO
    */
   public IElementVersionPO loadElement(final ModelElement modelElement, final Long id, final boolean needsDetail, final EnumSet<ElementKind> andTypes) {
      // The loaded PO is kept in element for getElement. With detail the detail PO is stored,
      // otherwise the plain version.
      if (needsDetail) {
         this.element = modelElement.getElementById(id, andTypes, true).getDetail();
      } else {
         this.element = modelElement.getElementById(id, andTypes, false).getVersion();
      }
      return this.element;
   }

   public IElementVersionPO getElement() {
      return this.element;
   }

   public SavePOExecutor<IElementVersionPO> getSavePOExecutor() {
      return this.savePOExecutor;
   }

   public void setSavePOExecutor(final SavePOExecutor<IElementVersionPO> savePOExecutor) {
      this.savePOExecutor = savePOExecutor;
   }

   /**
    * Set {@link SaveSOExecutor}s to here, and create return array.<br/>
    * This array is filled with {@link SaveSOExecutor}, and then {@link #getSaveSOExecutor(int)} is probably called for each SO to save.
    * @return array for filling
    */
   public SaveSOExecutor<EObject>[] createSaveSOExecutorsArray() {
      // The array length is the modify count at this moment, so call this only after all add
      // calls. Slot i belongs to getModifies().get(i).
      this.saveSOExecutors = new SaveSOExecutor[this.modifies.size()];
      return this.saveSOExecutors;
   }

   /**
    * @return {@link SaveSOExecutor} for SO with index i in {@link #getModifies()}.
    */
   public SaveSOExecutor<EObject> getSaveSOExecutor(final int i) {
      // Before createSaveSOExecutorsArray the array is null and this throws. i must be below the
      // modify count at creation.
      return this.saveSOExecutors[i];
   }
}
