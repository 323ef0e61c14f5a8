/*
 * Rewrites the activity diagrams of a model when classes, operations, test flows or referenced
 * names change. Each public method loads the diagram's structured object through getSO. getSO
 * first reuses a copy already held in the shared SaveContext under the element's id; otherwise it
 * builds one from the element detail and, by default, registers it as a ModifySOData so the edit
 * is saved with the context. A static recursive helper then walks the tree from the root region,
 * descending only into region nodes, and edits nodes, guard conditions or argument values in
 * place. Later calls on the same element find the registered copy, so several refactorings on one
 * diagram build up on a single object.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.ad.ADArgumentValueSO;
import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.ad.ADNodeSO;
import de.vw.exam.server.data.design.so.ad.ADOperationCallNodeSO;
import de.vw.exam.server.data.design.so.ad.ADPassageNodeSO;
import de.vw.exam.server.data.design.so.ad.ADRegionSO;
import de.vw.exam.server.data.design.so.ad.ADTestFlowNodeSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Performs refactorings on Activity Diagrams.
 */
public class ActivityDiagramRefactoring {

    /**
     * Source of element details when a diagram is not yet cached in the context.
     */
    private final IModelElement modelElement;
    /**
     * Shared save context: it caches loaded diagrams by element id and collects the changes to
     * persist.
     */
    private final SaveContext ctx;

    public ActivityDiagramRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * Points every operation-call node whose operation id is in operationXmlIds at class
     * newClassXmlId; the diagram is registered for saving even when no node matches.
     */
    public void replaceOpCallClass(IFullNameFetcher fullName, IElementVersionPO source, Set<String> operationXmlIds, String newClassXmlId) {
        ADActivityDiagramSO ad = getSO(fullName, source);
        replaceOpCallClass(ad.getRoot(), operationXmlIds, newClassXmlId);
    }

    /**
     * Only region nodes have children, so the recursion stops at leaf nodes.
     */
    private static void replaceOpCallClass(ADNodeSO node, Set<String> operationXmlIds, String newClassXmlId) {
        if (node instanceof ADOperationCallNodeSO) {
            ADOperationCallNodeSO opCall = (ADOperationCallNodeSO) node;
            if (operationXmlIds.contains(opCall.getOperationId())) {
                opCall.setClazzId(newClassXmlId);
            }
        }
        if (node instanceof ADRegionSO) {
            for (ADNodeSO child : ((ADRegionSO) node).getPassageNodes()) {
                replaceOpCallClass(child, operationXmlIds, newClassXmlId);
            }
        }
    }

    public void removeOperationCallsForClass(IFullNameFetcher fullName, IElementVersionPO source, String classId) {

        // A null class id returns before the diagram is loaded, so nothing is registered in the
        // context.
        if (classId == null) {
            return;
        }

        ADActivityDiagramSO ad = getSO(fullName, source);
        removeOperationCallsForClass(ad.getRoot(), classId);
    }

    /**
     * Matching nodes are removed through the iterator so the passage-node list can be changed
     * while it is walked; a removed node is still checked as a region before the loop moves on.
     */
    private static void removeOperationCallsForClass(ADRegionSO node, String classId) {
        for (Iterator<ADPassageNodeSO> it = node.getPassageNodes().iterator(); it.hasNext(); ) {
            ADPassageNodeSO child = it.next();
            if (child instanceof ADOperationCallNodeSO) {
                if (((ADOperationCallNodeSO) child).getClazzId().equals(classId)) {
                    removeEdges(child);
                    it.remove();
                }
            }
            if (child instanceof ADRegionSO) {
                removeOperationCallsForClass((ADRegionSO) child, classId);
            }
        }
    }

    public void removeOperationCalls(IFullNameFetcher fullName, IElementVersionPO source, Set<String> operationIds) {
        // An empty set returns early without loading or registering the diagram.
        if (operationIds.isEmpty()) {
            return;
        }
        ADActivityDiagramSO ad = getSO(fullName, source);
        removeOperationCalls(ad.getRoot(), operationIds);
    }

    /**
     * Same walk as removeOperationCallsForClass, but nodes are matched by operation id instead of
     * class id.
     */
    private static void removeOperationCalls(ADRegionSO node, Set<String> operationIds) {
        for (Iterator<ADPassageNodeSO> it = node.getPassageNodes().iterator(); it.hasNext(); ) {
            ADPassageNodeSO child = it.next();
            if (child instanceof ADOperationCallNodeSO) {
                String opId = ((ADOperationCallNodeSO) child).getOperationId();
                if (operationIds.contains(opId)) {
                    removeEdges(child);
                    it.remove();
                }
            }
            if (child instanceof ADRegionSO) {
                removeOperationCalls((ADRegionSO) child, operationIds);
            }
        }
    }

    /**
     * Drops every test-flow node, at any depth, that refers to one of the given test flows; the
     * diagram is registered even if nothing is removed.
     */
    public void removeTestFlowRefs(IFullNameFetcher fullName, IElementVersionPO source, Collection<String> testFlowXmlIds) {
        ADActivityDiagramSO ad = getSO(fullName, source);
        removeTestFlowRefs(ad.getRoot(), testFlowXmlIds);
    }

    private static void removeTestFlowRefs(ADRegionSO node, Collection<String> testFlowXmlIds) {
        for (Iterator<ADPassageNodeSO> it = node.getPassageNodes().iterator(); it.hasNext(); ) {
            ADPassageNodeSO child = it.next();
            if (child instanceof ADTestFlowNodeSO) {
                if (testFlowXmlIds.contains(((ADTestFlowNodeSO) child).getTestFlowId())) {
                    removeEdges(child);
                    it.remove();
                }
            }
            if (child instanceof ADRegionSO) {
                removeTestFlowRefs((ADRegionSO) child, testFlowXmlIds);
            }
        }
    }

    /**
     * Unlinks only the first incoming edge, taking it out of its source's out-edges, and the first
     * outgoing edge, taking it out of its target's in-edges. The node's own edge lists stay as
     * they are, and predecessor and successor are not joined here. A node with no edges is left
     * untouched.
     */
    private static void removeEdges(ADNodeSO node) {
        ADEdgeSO edge;

        edge = (node.getInEdges().size() > 0) ? node.getInEdges().get(0) : null;
        if (edge != null) {
            edge.getFromNode().getOutEdges().remove(edge);
        }

        edge = (node.getOutEdges().size() > 0) ? node.getOutEdges().get(0) : null;
        if (edge != null) {
            edge.getToNode().getInEdges().remove(edge);
        }
    }

    /**
     * Loads the diagram without registering it, then registers it through addSOToContext only if a
     * value was removed, so an unchanged diagram is not saved; returns whether anything changed.
     */
    public boolean removeArgumentValues(IFullNameFetcher fullName, IElementVersionPO source, String operationId, String argumentLocalId) {
        ADActivityDiagramSO ad = getSO(fullName, source, false);
        boolean hasChanged = removeArgumentValues(ad.getRoot(), operationId, argumentLocalId);
        if (hasChanged) {
            addSOToContext(source, ad);
        }
        return hasChanged;
    }


    /**
     * At most one argument value with the given local id is removed per call node of the
     * operation, because the loop breaks after the first hit. The result is true if this node or
     * any descendant changed, and the walk goes on through all children after a change.
     */
    private static boolean removeArgumentValues(ADNodeSO node, String operationId, String argumentLocalId) {
        boolean hasChanged = false;
        if (node instanceof ADOperationCallNodeSO) {
            if (((ADOperationCallNodeSO) node).getOperationId().equals(operationId)) {
                for (Iterator<ADArgumentValueSO> argValIter = ((ADOperationCallNodeSO) node).getArgumentValues().iterator(); argValIter.hasNext(); ) {
                    ADArgumentValueSO av = argValIter.next();
                    if (av.getArgumentLocalId().equals(argumentLocalId)) {
                        argValIter.remove();
                        hasChanged = true;
                        break;
                    }
                }
            }
        }
        if (node instanceof ADRegionSO) {
            for (ADNodeSO child : ((ADRegionSO) node).getPassageNodes()) {
                if (removeArgumentValues(child, operationId, argumentLocalId)) {
                    hasChanged = true;
                }
            }
        }
        return hasChanged;
    }

    /**
     * Returns whether any text changed and, like removeArgumentValues, registers the diagram only
     * on change.
     */
    public boolean replaceTextReferences(IFullNameFetcher fullName, IElementVersionPO source, String[] targetIds, String replacement) {
        
    	boolean hasChanged = false;
    	
        // With no target ids nothing can match, so the diagram is not even loaded.
        if (targetIds.length == 0){
            return hasChanged;    		
        }
        ADActivityDiagramSO ad = getSO(fullName, source, false);
        hasChanged = replaceTextReferences(ad.getRoot(), targetIds, replacement);
        
        if(hasChanged){
            addSOToContext(source, ad);            
        }      
        
        return hasChanged;
    }

    /**
     * Guards are read from the out-edges of every visited node, the root region included, so each
     * edge is handled once through its source. Null texts are skipped, and a value is written back
     * only when the result differs: a guard that names none of the target ids stays as it is and
     * is not counted as a change.
     */
    private static boolean replaceTextReferences(ADNodeSO node, String[] referenceIds, String replacement) {
        boolean hasChanged = false;
        for (ADEdgeSO edge : node.getOutEdges()) {
            String oldValue = edge.getGuardCondition();
            if (oldValue == null) continue;
            String newValue = TextRefactoring.replaceReferences(oldValue, referenceIds, replacement);
            if (!newValue.equals(oldValue)) {
                edge.setGuardCondition(newValue);
                hasChanged = true;
            }
        }
        if (node instanceof ADOperationCallNodeSO) {
            for (ADArgumentValueSO argVal : ((ADOperationCallNodeSO) node).getArgumentValues()) {
                String oldValue = argVal.getValue();
                if (oldValue == null) continue;
                String newValue = TextRefactoring.replaceReferences(oldValue, referenceIds, replacement);
                if (!newValue.equals(oldValue)) {
                    argVal.setValue(newValue);
                    hasChanged = true;
                }
            }
        }
        if (node instanceof ADRegionSO) {
            for (ADNodeSO child : ((ADRegionSO) node).getPassageNodes()) {
                if (replaceTextReferences(child, referenceIds, replacement)) {
                    hasChanged = true;
                }
            }
        }
        return hasChanged;
    }

    /**
     * Unlike replaceTextReferences, this always registers the diagram and reports nothing.
     */
    public void replaceAggregatedTextReferences(IFullNameFetcher fullName, IElementVersionPO source, String oldfirstId, String newFirstId, Set<String> secondIds) {

        ADActivityDiagramSO ad = getSO(fullName, source);
        replaceAggregatedTextReferences(ad.getRoot(), oldfirstId, newFirstId, secondIds);
    }

    /**
     * Every non-null guard condition and argument value is written back, whatever the replacement
     * returned.
     */
    private static void replaceAggregatedTextReferences(ADNodeSO node, String oldfirstId, String newFirstId, Set<String> secondIds) {
        for (ADEdgeSO edge : node.getOutEdges()) {
            String oldValue = edge.getGuardCondition();
            if (oldValue == null) continue;
            String newValue = TextRefactoring.replaceAggregatedReference(oldValue, oldfirstId, newFirstId, secondIds);
            edge.setGuardCondition(newValue);
        }
        if (node instanceof ADOperationCallNodeSO) {
            for (ADArgumentValueSO argVal : ((ADOperationCallNodeSO) node).getArgumentValues()) {
                String oldValue = argVal.getValue();
                if (oldValue == null) continue;
                String newValue = TextRefactoring.replaceAggregatedReference(oldValue, oldfirstId, newFirstId, secondIds);
                argVal.setValue(newValue);
            }
        }
        if (node instanceof ADRegionSO) {
            for (ADNodeSO child : ((ADRegionSO) node).getPassageNodes()) {
                replaceAggregatedTextReferences(child, oldfirstId, newFirstId, secondIds);
            }
        }
    }

    private ADActivityDiagramSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        return getSO(fullName, element, true);
    }

    /**
     * With addToContext false, a newly built diagram is returned but not cached, so another call
     * for the same element builds a separate copy until addSOToContext registers one. A detail
     * passed in directly is used as is; otherwise it is fetched by id and element kind, and its
     * lock value goes into the change data.
     */
    private ADActivityDiagramSO getSO(IFullNameFetcher fullName, IElementVersionPO element, boolean addToContext) {
        Long id = IdUtilPO.asPO(element);
        ADActivityDiagramSO ad = ctx.getSO(ADActivityDiagramSO.class, id);
        if (ad == null) {
            XmElementDetailPO detail;
            if (element instanceof XmElementDetailPO) {
                detail = (XmElementDetailPO) element;
            } else {
                detail = modelElement.getElementDetailPOById(id, element.getElementKind());
            }
            ad = SOGetterSetter.getActivityDiagramSO(fullName, detail);
            if(addToContext){                
                ModifySOData<ADActivityDiagramSO> msod = new ModifySOData<ADActivityDiagramSO>(id, ad, detail.getLockv2());
                ctx.addModifySOData(msod);
            }
        }
        return ad;
    }
    
    /**
     * The context check stops the element from being registered twice: if getSO found the diagram
     * there, that same instance was edited and is already registered.
     */
    private void addSOToContext(IElementVersionPO element, ADActivityDiagramSO ad){
        Long id = IdUtilPO.asPO(element);
        if(ctx.getSO(ADActivityDiagramSO.class,id) == null){
            XmElementDetailPO detail;
            if (element instanceof XmElementDetailPO) {
                detail = (XmElementDetailPO) element;
            } else {
                detail = modelElement.getElementDetailPOById(id, element.getElementKind());
            }
            ModifySOData<ADActivityDiagramSO> msod = new ModifySOData<ADActivityDiagramSO>(id, ad, detail.getLockv2());
            ctx.addModifySOData(msod);
        }
    }
    
}
