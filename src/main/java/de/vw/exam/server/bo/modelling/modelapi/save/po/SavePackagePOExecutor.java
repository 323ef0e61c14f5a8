/*
 * Adds a package's synchronization context to the generic element save. Both passes call the base
 * class first. The context's relation kinds are registered when the package is not recording or
 * its sync context feature changed. doSave then loads the context SO and lets the sync context
 * executor record its relations in the shared SaveExecutorData.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSyncContextSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.so.rq.RQSynchronizationContextSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Speichert die Zusatzinformationen eines Packages, d.h. den Synchronisationskontext
 */
public class SavePackagePOExecutor extends SavePOExecutor<XmPackagePO> {
    /**
     * Checked against the package PO's own changed features.
     */
    private static final Integer SYNC_CONTEXT_FEATURE_ID = 7;

    private SaveSyncContextSOExecutor saveSyncContextSOExecutor;

    public SavePackagePOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
        // Unlike the other sub-executors shown, this one is built from the save context rather
        // than from this executor.
        this.saveSyncContextSOExecutor = new SaveSyncContextSOExecutor(seCtxt);
    }

    @Override
    public void collectAffectedRelations(XmPackagePO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        // Here the package PO's own recording flag decides, not the element version's.
        if (!po.isRecording() || isFeatureAffected(po, SYNC_CONTEXT_FEATURE_ID)) {
            RelatedPOs relatedPOs = seData.getRelatedPOs();
            relatedPOs.addRelationKinds(this.saveSyncContextSOExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * The base parts are saved first, and the sync context follows only if its kinds were
     * registered.
     */
    @Override
    public void doSave(IFullNameFetcher fullName,
            XmPackagePO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        /* SyncContext */
        if (seData.isAffected(this.saveSyncContextSOExecutor.getAffectedRelationTypes())) {
            RQSynchronizationContextSO syncContextSO = SOGetterSetter.getSyncContextSO(fullName, po);
            // A null context SO ends doSave early. Nothing follows this step, so no other part is
            // skipped.
            if (syncContextSO == null) {
                // This means there are no saved SyncContexts and no updates needed
                return;
            }
            this.saveSyncContextSOExecutor.doSave(fullName, po, syncContextSO, seData);
        }
    }

}
