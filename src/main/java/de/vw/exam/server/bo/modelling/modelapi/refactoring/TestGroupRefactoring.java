package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tg.TGCalledSO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Refactoring for changes to associated XmElementPO objects by changing the TGGroupSO
 * of every of their assigned TestGroup objects
 */
public class TestGroupRefactoring {

    private final IModelElement modelElement;
    private final SaveContext ctx;

    /**
     * initializes the content of the object
     * 
     * @param modelElement
     * @param ctx processing context
     */
    public TestGroupRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * removes a TGCalledSO object by a given id from this testgroups called
     * TGCalledSO objects
     *
     * @param fullName
     * @param group
     * @param calledElementXmlId id of the TGCalledSO to be deleted
     */
    public void removeFromTestGroup(IFullNameFetcher fullName, IElementVersionPO group, String calledElementXmlId) {
        TGGroupSO grp = getSO(fullName, group);
        final Iterator<TGCalledSO> it = grp.getCalled().iterator();
        while (it.hasNext()) {
            TGCalledSO called = it.next();
            // Every entry must have a non-null called element id. All matching entries are
            // removed, not only the first.
            if (called.getCalledElementId().equals(calledElementXmlId)) {
                it.remove();
            }
        }
    }

    /**
     * Replaces every reference use to the given elements ids in this object
     * with the value 1 (runs) or 0 (retry)
     * @param fullName
     * 
     * @param tg
     * @param targetIds
     */
    public void replaceTextReferences(IFullNameFetcher fullName, IElementVersionPO tg, String[] targetIds) {
        TGGroupSO so = getSO(fullName, tg);
        for ( TGCalledSO called : so.getCalled() ) {
            String oldVal = called.getRuns();
            // A removed reference in a run count becomes 1.
            String newVal = TextRefactoring.replaceReferences(oldVal, targetIds, "1");
            called.setRuns(newVal);
            oldVal = called.getRetry();
            // A removed reference in a retry count becomes 0. For example, retry "@a@+1" with a in
            // targetIds becomes "0+1". Runs and retry must both be non-null.
            newVal = TextRefactoring.replaceReferences(oldVal, targetIds, "0");
            called.setRetry(newVal);
        }
    }
    
    /**
     * fetches the <tt>TGGroupSO</tt> from the context (if it has already been
     * modified/loaded) or loads it and stores it in the context so that other
     * refactorings work with the same object
     *
     * @return
     */
    private TGGroupSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        // Keyed by the element id, so all refactorings in this context edit the same TGGroupSO. It
        // is loaded and registered only on the first call, using the detail PO's lockv2 value.
        Long id = IdUtilPO.asPO(element);
        TGGroupSO grp = ctx.getSO(TGGroupSO.class, id);
        if (grp == null) {
            XmElementDetailPO detail;
            // A detail PO is used as it is. Any other element version is resolved to its detail by
            // id and kind.
            if (element instanceof XmElementDetailPO) {
                detail =(XmElementDetailPO)element;
            } else {
                detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
            }
            grp = SOGetterSetter.getGroupSO(fullName, detail);

            // Save this SO so tha future refactorings work on the same one
            ModifySOData<TGGroupSO> msod =
                    new ModifySOData<>(id, grp, detail.getLockv2());
            ctx.addModifySOData(msod);
        }
        return grp;
    }
}
