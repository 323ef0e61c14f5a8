package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Refactoring for changes to TPTestCampaignSO objects
 * <p>
 * TPTestCampaignSO objects are indirectly assigned to XmElementPO objects
 */
public class TestCampaignRefactoring {

    private final IModelElement modelElement;
    private final SaveContext ctx;

    /**
     * initializes the content of the object
     * 
     * @param modelElement
     * @param ctx processing context
     */
    public TestCampaignRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * removes a given TestSuite from this object's TPTestCampaignSO object
     * 
     * @param fullName
     * @param campaign
     * @param suiteXmlId id (xmId) of the TestSuite to be deleted
     */
    public void removeTestSuite(IFullNameFetcher fullName, IElementVersionPO campaign, String suiteXmlId) {
        TPTestCampaignSO so = getSO(fullName, campaign);
        final Iterator<TPTestSuiteSO> it = so.getSuites().iterator();
        while (it.hasNext()) {
            TPTestSuiteSO suite = it.next();
            // The comparison starts from the argument, so suites without an id are skipped.
            // suiteXmlId must not be null. Every matching suite is removed, not only the first.
            if (suiteXmlId.equals(suite.getSuiteId())) {
                it.remove();
            }
        }
    }

    /**
     * Replaces every reference use to the given elements ids in this object
     * with the value 1
     * @param fullName
     * 
     * @param tc
     * @param targetIds
     */
    public void replaceTextReferences(IFullNameFetcher fullName, IElementVersionPO tc, String[] targetIds) {
        TPTestCampaignSO so = getSO(fullName, tc);
        for ( TPTestSuiteSO suite : so.getSuites() ) {
            String oldVal = suite.getRuns();
            // A removed reference in a run count becomes 1. For example, runs "@a@" with a in
            // targetIds becomes "1". Runs must not be null.
            String newVal = TextRefactoring.replaceReferences(oldVal, targetIds, "1");
            suite.setRuns(newVal);
        }
    }

    /**
     * fetches the <tt>TPTestCampaignSO</tt> from the context (if it has
     * already been modified/loaded) or loads it and stores it in the context so
     * that other refactorings work with the same object.
     *
     * @return
     */
    private TPTestCampaignSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        // Keyed by the element id, so all refactorings in this context edit the same campaign SO.
        // It is loaded and registered only on the first call.
        Long id = IdUtilPO.asPO(element);
        TPTestCampaignSO camp = ctx.getSO(TPTestCampaignSO.class, id);
        if (camp == null) {
            // An element that is already a detail PO is used directly. Any other element is
            // resolved to its detail by id and kind. The SO is registered with the detail's lockv2
            // value.
            XmElementDetailPO detail;
            if (element instanceof XmElementDetailPO) {
                detail = (XmElementDetailPO)element;
            } else {
                detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
            }
            camp = SOGetterSetter.getTestCampaignSO(fullName, detail);

            // Save this SO so tha future refactorings work on the same one
            ModifySOData<TPTestCampaignSO> msod =
                new ModifySOData<>(id, camp, detail.getLockv2());
            ctx.addModifySOData(msod);
        }
        return camp;
    }
}
