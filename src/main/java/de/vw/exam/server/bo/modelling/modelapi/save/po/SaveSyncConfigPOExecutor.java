/*
 * Adds the attribute mappings of a synchronization configuration to the generic element save. The
 * mapping executor's relation kinds are registered after the base kinds when the configuration is
 * not recording or its mappings feature changed. doSave then runs the base save, loads the
 * attribute mappings SO and lets the mapping executor record its relations in the shared
 * SaveExecutorData.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveAttributeMappingSOExecutor;
import de.vw.exam.server.data.design.po.modeldoc.XmSynchronizationConfigurationPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingsSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Speichert die Attribut-Mappings eines Synchronisation Configuration element
 */
public class SaveSyncConfigPOExecutor extends SavePOExecutor<XmSynchronizationConfigurationPO> {
    /**
     * Checked against the configuration PO's own changed features.
     */
    private static final Integer MAPPINGS_FEATURE_ID = 6;

    /**
     * Created once per executor with this executor as owner.
     */
    private SaveAttributeMappingSOExecutor saveAttributeMappingSOExecutor =
        new SaveAttributeMappingSOExecutor(this);

    public SaveSyncConfigPOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
    }

    /**
     * For example, a recording configuration with changed features {6} adds the mapping kinds on
     * top of the base ones.
     */
    @Override
    public void collectAffectedRelations(XmSynchronizationConfigurationPO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        if (!po.isRecording() || isFeatureAffected(po, MAPPINGS_FEATURE_ID)) {
            seData.getRelatedPOs().addRelationKinds(
                this.saveAttributeMappingSOExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * The base parts are saved first, then the mappings if their kinds were registered.
     */
    @Override
    public void doSave(IFullNameFetcher fullName,
            XmSynchronizationConfigurationPO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        if (seData.isAffected(this.saveAttributeMappingSOExecutor.getAffectedRelationTypes())) {
            // The SO is read only when the mapping kinds are affected.
            RQAttributeMappingsSO amSO = SOGetterSetter.getAttributeMappingsSO(fullName, po);
            this.saveAttributeMappingSOExecutor.doSave(fullName, po, amSO, seData);
        }
    }
}
