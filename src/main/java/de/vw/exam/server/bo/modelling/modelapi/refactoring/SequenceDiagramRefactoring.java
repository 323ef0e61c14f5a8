/*
 * Edits a sequence diagram's step tree in place for model refactorings: moving operation calls to
 * other lifelines, dropping lifelines, swapping calls and test flow references for empty steps,
 * removing argument values and rewriting text references in guard conditions and argument values.
 * Every public method gets the diagram through getSO. getSO returns the instance the SaveContext
 * already holds for the element's PO id, or else loads it from the element detail and usually
 * registers it for saving. The tree is walked with SDStepSOTreeIterator, and steps are swapped in
 * their parent lists only after the walk has ended. removeArgumentValues and replaceTextReferences
 * differ from the other methods: they register the diagram only when something actually changed.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.so.sd.SDArgumentValueSO;
import de.vw.exam.server.data.design.so.sd.SDContainerStepSO;
import de.vw.exam.server.data.design.so.sd.SDEmptyStepSO;
import de.vw.exam.server.data.design.so.sd.SDGuardStepSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDOperationCallSO;
import de.vw.exam.server.data.design.so.sd.SDReturnSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.sd.SDStepSO;
import de.vw.exam.server.data.design.so.sd.SDTestFlowRefSO;
import de.vw.exam.server.data.design.so.sd.devel.SDStepSOTreeIterator;
import de.vw.exam.server.data.design.so.sd.impl.SdFactoryImpl;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;

/**
 * Utility class for refactoring operations on sequence diagram.
 *
 */
public class SequenceDiagramRefactoring {

   /**
    * Used to look up element details by id and kind, and element versions when an operation's
    * parent class is needed.
    */
   private final IModelElement modelElement;
   /**
    * Holds the loaded SOs by element PO id and receives the ModifySOData entries registered by
    * getSO and addSOToContext.
    */
   private final SaveContext ctx;

   /**
    * Creates refactoring instance.
    *
    * @param modelElement must not be <code>null</code>.
    * @param ctx og-conversation context, must not be <code>null</code>.
    */
   public SequenceDiagramRefactoring(IModelElement modelElement, SaveContext ctx) {
      this.modelElement = modelElement;
      this.ctx = ctx;
   }

   /**
    * Moves every operation call whose operation id is in operationXmlIds onto the lifeline of
    * class newLifelineXmlId. If the diagram has no such lifeline, one is created with the
    * diagram's next local id. Old lifelines left without any call are then removed. For example,
    * if lifeline A has calls to operations x and y and only x is given, A keeps the call to y and
    * stays in the diagram.
    */
   public void replaceOpCallLifeline(IFullNameFetcher fullName, IElementVersionPO source, Set<String> operationXmlIds, String newLifelineXmlId) {
      SDSequenceDiagramSO sd = getSO(fullName, source);

      SDLifelineSO newLifeline = findLifeline(sd, newLifelineXmlId);
      if (newLifeline == null) {
          newLifeline = SdFactoryImpl.eINSTANCE.createSDLifelineSO();
          newLifeline.setClazz(newLifelineXmlId);
          newLifeline.setLocalId(sd.createNextLocalId());
          sd.getLifelines().add(newLifeline);
      }

      Set<SDLifelineSO> lifeLinesToCheck = new HashSet<>();
      SDReturnSO rootStep = Checks.requireNonNull(sd.getRootStep());
      replaceLifeline(rootStep, operationXmlIds, newLifeline, lifeLinesToCheck);

      // don't remove the new lifeline!
      lifeLinesToCheck.add(newLifeline);

      // checkLifelines strips from the set every lifeline that is still the target of some
      // operation call, so the loop below removes only lifelines that have no calls left.
      checkLifelines(rootStep, lifeLinesToCheck);
      if (!lifeLinesToCheck.isEmpty()) {
          for (SDLifelineSO lifeline : lifeLinesToCheck) {
              sd.getLifelines().remove(lifeline);
          }
      }
   }

   /*
    * Replaces the lifeline for all SDOperationCallSO which use one of the specified operationXmlIds
    */
   private static void replaceLifeline(SDStepSO root, Set<String> operationXmlIds, SDLifelineSO newLifeline, Set<SDLifelineSO> toCheck) {
       // find all SDOperationCallSOs which use one of the specified target operationXmlIds
       SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
       while (it.hasNext()) {
           SDStepSO step = it.next();
           if (step instanceof SDOperationCallSO) {
               SDOperationCallSO opCall = (SDOperationCallSO) step;
               // Matching is exact on the operation id. The old target is recorded before it is
               // overwritten so the caller can later test whether it became empty.
               // Checks.requireNonNull fails for a matching call that has no target lifeline.
               if (operationXmlIds.contains(opCall.getOperation())) {
                   // need to check the old lifeline
                   toCheck.add(Checks.requireNonNull(opCall.getTargetLifeline()));
                   // replace the lifeline
                   opCall.setTargetLifeline(newLifeline);
               }
           }
       }
   }

   /**
    * Removes the lifeline of class classId and moves each of its operation calls onto the lifeline
    * of the operation's parent element. The parent is found by converting the operation's XML id
    * to a PO id, reading the element version's parent id and converting that back to an XML id. A
    * null classId returns before the diagram is even loaded. A class without a lifeline leaves the
    * diagram unchanged.
    */
   public void removeLifeLine(IFullNameFetcher fullName, IElementVersionPO source, String classId) {
       if (classId == null) {
           return;
       }

       SDSequenceDiagramSO sd = getSO(fullName, source);
       SDLifelineSO lifeline = findLifeline(sd, classId);
       if (lifeline == null) {
           return;
       }

       List<SDOperationCallSO> stepsToRelocate = new ArrayList<>();
       // checkSteps compares each call's target lifeline with the one being removed using equals.
       // Any operation call without a target lifeline makes it fail.
       checkSteps(Checks.requireNonNull(sd.getRootStep()), stepsToRelocate, lifeline);

       for (SDOperationCallSO opCall : stepsToRelocate) {
         // relocate methods to new lifeline
           String id = opCall.getOperation();
           XmElementVersionPO po = modelElement.getElementVersionPOById(IdUtil.asPO(id));
           // get parent id from parent
           Long parentId = po.getParentId();
           String xmlParentId = IdUtil.asXML(parentId);

           // Calls whose operations share a parent end up on one lifeline: the first call creates
           // the lifeline and adds it to the diagram, and later calls find it here.
           SDLifelineSO newll = findLifeline(sd, xmlParentId);
           if (newll == null) {
               newll = SdFactoryImpl.eINSTANCE.createSDLifelineSO();
               newll.setClazz(xmlParentId);
               newll.setLocalId(sd.createNextLocalId());
               sd.getLifelines().add(newll);
           }
           opCall.setTargetLifeline(newll);
       }
       sd.getLifelines().remove(lifeline);
   }

   /**
    * Linear scan that returns the first lifeline whose class equals classId, or null. classId must
    * not be null because equals is called on it.
    */
   private static SDLifelineSO findLifeline(SDSequenceDiagramSO sd, String classId) {
       for (SDLifelineSO ll : sd.getLifelines()) {
           if (classId.equals(ll.getClazz())) {
               return ll;
           }
       }
       return null;
   }

   /*
    * collect all op calls with the defined lifeline in a list
    */
   private static void checkSteps(SDStepSO root, List<SDOperationCallSO> stepsToRelocate, SDLifelineSO lifeline) {

       SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
       while (it.hasNext()) {
           SDStepSO step = it.next();
           if (step instanceof SDOperationCallSO) {
               SDLifelineSO ll = Checks.requireNonNull(((SDOperationCallSO) step).getTargetLifeline());
               if (ll.equals(lifeline)) {
                   stepsToRelocate.add((SDOperationCallSO) step);
               }
           }
       }
   }

   /**
    * Replaces all sequence diagram steps that contain an operation call or test flow reference to the given test flow with empty
    * steps.
    *
    * @param fullName provides full names of used identifiers.
    * @param source a sequence diagram, must not be <code>null</code>.
    * @param testFlowXmlId a test flow ID, must not be <code>null</code>.
    */
   public void removeOperationCallsAndTestFlowRefs(IFullNameFetcher fullName, IElementVersionPO source, String testFlowXmlId) {
      // A test flow id that IdUtil treats as null ends the call before getSO runs, so nothing is
      // loaded or registered in the context.
      if (IdUtil.isNull(testFlowXmlId)) {
         return;
      }
      SDSequenceDiagramSO sd = getSO(fullName, source);

      Set<SDLifelineSO> lifelines = new HashSet<>();
      removeOperationCallsAndTestFlowRefs(Checks.requireNonNull(sd.getRootStep()), Collections.singleton(testFlowXmlId), lifelines);
   }

   /**
    * Removes all sequence diagram steps that contain an operation call or test flow reference to one of the given model entities. After
    * removing the operation calls, all lifelines that have become obsolete are removed from the diagram.
    *
    * @param fullName provides full names of used identifiers.
    * @param source a sequence diagram, must not be <code>null</code>.
    * @param operationIds model entity IDs, may be empty, must not contain <code>null</code>.
    */
   public void removeOperationCallsAndTestFlowRefs(IFullNameFetcher fullName, IElementVersionPO source, Set<String> operationIds) {
      // An empty id set returns before the diagram is loaded, leaving the context unchanged.
      if (operationIds.isEmpty()) {
         return;
      }
      SDSequenceDiagramSO sd = getSO(fullName, source);

      Set<SDLifelineSO> lifelines = new HashSet<>();
      SDReturnSO rootStep = Checks.requireNonNull(sd.getRootStep());
      removeOperationCallsAndTestFlowRefs(rootStep, operationIds, lifelines);
      // A lifeline of a removed call is kept if any remaining call still targets it. removeAll
      // then drops only the lifelines left with no calls.
      checkLifelines(rootStep, lifelines);
      sd.getLifelines().removeAll(lifelines);
   }

   /**
    * Removes from the given set, in place, each lifeline that is the target of an operation call
    * anywhere under root. The set ends up holding only lifelines without calls. An empty set skips
    * the walk.
    */
   private static void checkLifelines(SDStepSO root, Set<SDLifelineSO> lifelines) {
      if (lifelines.isEmpty()) {
         return;
      }
      SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
      while (it.hasNext()) {
         SDStepSO step = it.next();
         if (step instanceof SDOperationCallSO) {
            SDLifelineSO lifeline = ((SDOperationCallSO) step).getTargetLifeline();
            lifelines.remove(lifeline);
         }
      }
   }

   /*
    * Replaces matching operation calls and test flow references with empty steps and collects the target lifelines of the
    * removed operation calls.
    */
   private static void removeOperationCallsAndTestFlowRefs(SDContainerStepSO root, Set<String> opOrFlowIds, Set<SDLifelineSO> lifelines) {
      SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
      // Matches are gathered first and replaced after the walk, so the step tree being iterated is
      // not restructured during traversal.
      List<SDStepSO> toRemove = new ArrayList<>();
      while (it.hasNext()) {
         SDStepSO step = it.next();
         if (step instanceof SDOperationCallSO) {
            SDOperationCallSO call = (SDOperationCallSO) step;
            String opId = call.getOperation();
            if (opOrFlowIds.contains(opId)) {
               toRemove.add(step);
               // Only operation calls add a lifeline to the set; matching test flow references
               // contribute none.
               lifelines.add(Checks.requireNonNull(call.getTargetLifeline()));
            }
         } else if (step instanceof SDTestFlowRefSO) {
            String flowId = ((SDTestFlowRefSO) step).getTestFlow();
            if (opOrFlowIds.contains(flowId)) {
               toRemove.add(step);
            }
         }
      }
      replaceWithEmptySteps(toRemove);
   }

   /**
    * Swaps each listed step for a new empty step at the same position in its parent. The empty
    * step takes over the commented-out flag, the report flag, the local id and the step text.
    */
   private static void replaceWithEmptySteps(List<SDStepSO> toRemove) {
      // replace to be removed steps with empty step
      for (SDStepSO toReplace : toRemove) {
         SDEmptyStepSO replacement = SdFactoryImpl.eINSTANCE.createSDEmptyStepSO();
         replacement.setCommentedOut(toReplace.isCommentedOut());
         replacement.setDocumentStepInReport(toReplace.isDocumentStepInReport());
         replacement.setLocalId(toReplace.getLocalId());
         replacement.setStepText(toReplace.getStepText());

         SDContainerStepSO parent = (SDContainerStepSO) Checks.requireNonNull(toReplace.eContainer());
         List<SDStepSO> children = parent.getContainedSteps();
         // Removing by index and inserting at the same index keeps the sibling order. The step's
         // container must be an SDContainerStepSO, otherwise the cast fails.
         int index = children.indexOf(toReplace);
         children.remove(index);
         children.add(index, replacement);
      }

   }

   /**
    * Loads the diagram without registering it and calls addSOToContext only if an argument value
    * was removed, so an untouched diagram is not added to the context. Returns whether anything
    * was removed.
    */
   public boolean removeArgumentValues(IFullNameFetcher fullName, IElementVersionPO source, String operationId, String argumentLocalId) {
      SDSequenceDiagramSO sd = getSO(fullName, source, false);
      SDReturnSO rootStep = Checks.requireNonNull(sd.getRootStep());
      boolean hasChanged = removeArgumentValues(rootStep, operationId, argumentLocalId);
      if (hasChanged) {
         // for changed SO, add them to context
         addSOToContext(source, sd);
      }
      return hasChanged;
   }

   /**
    * For each operation call of operationId, removes the first argument value whose argument local
    * id matches. The walk goes on over all calls, and the result is true if any call lost a value.
    */
   private static boolean removeArgumentValues(SDStepSO root, String operationId, String argumentLocalId) {
      boolean hasChanged = false;
      SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
      while (it.hasNext()) {
         SDStepSO step = it.next();
         if (!(step instanceof SDOperationCallSO)) {
            continue;
         }
         SDOperationCallSO call = (SDOperationCallSO) step;
         if (!call.getOperation().equals(operationId)) {
            continue;
         }

         Iterator<SDArgumentValueSO> argValIter = call.getArgumentValues().iterator();
         while(argValIter.hasNext()) {
            SDArgumentValueSO av = argValIter.next();
            if (av.getArgumentLocalId().equals(argumentLocalId)) {
               argValIter.remove();
               hasChanged = true;
               // Leaving right after Iterator.remove means at most one value is removed per call;
               // later duplicates in the same call stay.
               break;
            }
         }
      }
      return hasChanged;
   }

   /**
    * An empty targetIds array returns false before the diagram is loaded. Otherwise guard
    * conditions and argument values are rewritten through TextRefactoring.replaceReferences. The
    * diagram is registered only when some text actually changed.
    */
   public boolean replaceTextReferences(IFullNameFetcher fullName, IElementVersionPO source, String[] targetIds, String replacement) {
      boolean hasChanged = false;
      if (targetIds.length == 0) {
         return hasChanged;
      }
      SDSequenceDiagramSO sd = getSO(fullName, source, false);
      SDReturnSO rootStep = Checks.requireNonNull(sd.getRootStep());
      hasChanged = replaceTextReferences(rootStep, targetIds, replacement);
      if (hasChanged) {
         // for changed SO, add them to context
         addSOToContext(source, sd);
      }
      return hasChanged;
   }

   private static boolean replaceTextReferences(SDStepSO root, String[] referenceIds, String replacement) {
      boolean hasChanged = false;
      SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
      while (it.hasNext()) {
         SDStepSO step = it.next();
         if (step instanceof SDGuardStepSO) {
            SDGuardStepSO guardStep = (SDGuardStepSO) step;
            String oldValue = guardStep.getGuardCondition();
            // Empty conditions skip replaceReferences. The value is written and hasChanged set
            // only when the result differs, so a text that comes back unchanged does not mark the
            // diagram as modified.
            if (!oldValue.isEmpty()) {
               String newValue = TextRefactoring.replaceReferences(oldValue, referenceIds, replacement);
               if (!newValue.equals(oldValue)) {
                  guardStep.setGuardCondition(newValue);
                  hasChanged = true;
               }
            }
         }
         // A guard step also passes through this check; only operation calls go on to their
         // argument values.
         if (!(step instanceof SDOperationCallSO)) {
            continue;
         }
         for (SDArgumentValueSO argVal : ((SDOperationCallSO) step).getArgumentValues()) {
            String oldValue = argVal.getValue();
            if (oldValue.isEmpty()) {
               continue;
            }
            String newValue = TextRefactoring.replaceReferences(oldValue, referenceIds, replacement);
            if (!newValue.equals(oldValue)) {
               argVal.setValue(newValue);
               hasChanged = true;
            }
         }
      }
      return hasChanged;
   }

   /**
    * Passes oldfirstId, newFirstId and secondIds to TextRefactoring.replaceAggregatedReference for
    * every guard condition and argument value in the diagram. Because the default getSO is used,
    * the diagram is registered even if no text changes.
    */
   public void replaceAggregatedTextReferences(IFullNameFetcher fullName, IElementVersionPO source, String oldfirstId,
         String newFirstId, Set<String> secondIds) {
      SDSequenceDiagramSO sd = getSO(fullName, source);
      SDReturnSO rootStep = Checks.requireNonNull(sd.getRootStep());
      replaceAggregatedTextReferences(rootStep, oldfirstId, newFirstId, secondIds);
   }

   private static void replaceAggregatedTextReferences(SDStepSO root, String oldfirstId, String newFirstId, Set<String> secondIds) {
      SDStepSOTreeIterator it = new SDStepSOTreeIterator(root);
      while (it.hasNext()) {
         SDStepSO step = it.next();
         if (step instanceof SDGuardStepSO) {
            SDGuardStepSO guardStep = (SDGuardStepSO) step;
            String oldValue = guardStep.getGuardCondition();
            String newValue = TextRefactoring.replaceAggregatedReference(oldValue, oldfirstId, newFirstId, secondIds);
            // The result is written back even when it equals the old value, unlike in
            // replaceTextReferences, and empty texts are not skipped here.
            guardStep.setGuardCondition(newValue);
         }
         if (step instanceof SDOperationCallSO) {
            for (SDArgumentValueSO argVal : ((SDOperationCallSO) step).getArgumentValues()) {
               String oldValue = argVal.getValue();
               String newValue = TextRefactoring.replaceAggregatedReference(oldValue, oldfirstId, newFirstId, secondIds);
               argVal.setValue(newValue);
            }

         }
      }
   }

   /*
    * Returns SO for a sequence diagram.
    */
   private SDSequenceDiagramSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
      return getSO(fullName, element, true);
   }

   /**
    * Returns the diagram SO the context holds for the element's PO id. Only when there is none is
    * it built from the element detail: the element itself if it already is a detail, otherwise the
    * detail looked up by id and element kind. With addToContext the new SO is registered as
    * ModifySOData with the detail's lockv2 value; otherwise it is returned without being
    * registered.
    */
   private SDSequenceDiagramSO getSO(IFullNameFetcher fullName, IElementVersionPO element, boolean addToContext) {
      Long id = IdUtilPO.asPO(element);
      SDSequenceDiagramSO sd = ctx.getSO(SDSequenceDiagramSO.class, id);
      if (sd == null) {
         XmElementDetailPO detail;
         if (element instanceof XmElementDetailPO) {
            detail = (XmElementDetailPO) element;
         } else {
            detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
         }
         sd = SOGetterSetter.getSequenceDiagramSO(fullName, detail);
         if (addToContext) {
            ModifySOData<SDSequenceDiagramSO> msod = new ModifySOData<>(id, sd, detail.getLockv2());
            ctx.addModifySOData(msod);
         }
      }
      return sd;
   }

   /**
    * Registers the given, already modified diagram unless the context already holds an SO for that
    * id. The detail is resolved as in getSO only to read its lockv2 value.
    */
   private void addSOToContext(IElementVersionPO element, SDSequenceDiagramSO sd) {
      Long id = IdUtilPO.asPO(element);
      SDSequenceDiagramSO sd2 = ctx.getSO(SDSequenceDiagramSO.class, id);
      if (sd2 == null) {
         XmElementDetailPO detail;
         if (element instanceof XmElementDetailPO) {
            detail = (XmElementDetailPO) element;
         } else {
            detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
         }
         ModifySOData<SDSequenceDiagramSO> msod = new ModifySOData<>(id, sd, detail.getLockv2());
         ctx.addModifySOData(msod);
      }
   }

}
