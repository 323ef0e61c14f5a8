/*
 * Edits class compositions, which are trees of call nodes, when a parameter set or test flow goes
 * away. getSO reuses the composition already held in the SaveContext for the element id, or builds
 * it from the element detail and registers it as a ModifySOData. Every public method therefore
 * leads to the composition being saved, even if nothing matched. The static helpers then walk the
 * call tree from the root.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Performs refactorings on Class Compositions.
 */
public class CompositionRefactoring {

    private final IModelElement modelElement;
    private final SaveContext ctx;

    public CompositionRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * A composition without a root is left unchanged.
     */
    public void removeParameterSet(IFullNameFetcher fullName, IElementVersionPO comp, String parameterSetXmlId) {
        CPCompositionSO cp = getSO(fullName, comp);
        CPCallSO root = cp.getRoot();
        if (root != null) {
            removeParameterSet(root, parameterSetXmlId);
        }
    }

    /**
     * Clears the reference on every call in the tree that uses this parameter set but keeps the
     * call itself; comparing from the given id means a call with no parameter set simply does not
     * match.
     */
    private static void removeParameterSet(CPCallSO call, String parameterSetXmlId) {
        if (parameterSetXmlId.equals(call.getParameterSetId())) {
            call.setParameterSetId(null);
        }
        for (CPCallSO child : call.getCalled()) {
            removeParameterSet(child, parameterSetXmlId);
        }
    }

    /**
     * If the root itself calls the test flow, the whole tree is dropped by clearing the root.
     */
    public void removeTestFlow(IFullNameFetcher fullName, IElementVersionPO comp, String testFlowXmlId) {

        CPCompositionSO cp = getSO(fullName, comp);
        CPCallSO root = cp.getRoot();

        if (root != null) {
            if (root.getTestFlowId().equals(testFlowXmlId)) {
                cp.setRoot(null);
            } else {
                removeTestFlow(root, testFlowXmlId);
            }
        }
    }

    /**
     * A matching child is removed together with its whole subtree and is not searched further;
     * every other child is searched recursively.
     */
    private static void removeTestFlow(CPCallSO call, String toDelete) {
        Iterator<CPCallSO> it = call.getCalled().iterator();

        while (it.hasNext()) {
            CPCallSO child = it.next();
            if (child.getTestFlowId().equals(toDelete)) {
                it.remove();
            } else {
                removeTestFlow(child, toDelete);
            }
        }
    }

    private CPCompositionSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        Long id = IdUtilPO.asPO(element);
        CPCompositionSO cp = ctx.getSO(CPCompositionSO.class, id);
        if (cp == null) {
            XmElementDetailPO detail;
            if (element instanceof XmElementDetailPO) {
                detail = (XmElementDetailPO) element;
            } else {
                detail = modelElement.getElementDetailPOById(id, element.getElementKind());
            }
            cp = SOGetterSetter.getCompositionSO(fullName, detail);
            ModifySOData<CPCompositionSO> msod = new ModifySOData<CPCompositionSO>(id, cp, detail.getLockv2());
            ctx.addModifySOData(msod);
        }
        return cp;
    }
}
