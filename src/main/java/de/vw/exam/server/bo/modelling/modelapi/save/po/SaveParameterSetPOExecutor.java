/*
 * Adds a parameter set's parameter values to the generic element save. After the base class has
 * registered its kinds, the parameter manager executor's kinds are added when the set is not
 * recording or its values feature changed. doSave then runs the base save, loads the parameter set
 * SO and lets the parameter manager executor record its relations in the shared data.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveParameterManagerSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Speichert die Zusatzinformationen eines ParameterSets, d.h. die Parameter-Values
 */
public class SaveParameterSetPOExecutor extends SavePOExecutor<XmParameterSetPO> {
    /**
     * Checked against the parameter set PO's own changed features.
     */
    private static final Integer PARAMETERVALUES_FEATURE_ID = 5;

    /**
     * Created once per executor with this executor as owner.
     */
    private SaveParameterManagerSOExecutor saveParameterManagerSOExecutor =
        new SaveParameterManagerSOExecutor(this);

    public SaveParameterSetPOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
    }

    /**
     * A recording set with an empty changed-features set adds only the base kinds, if any.
     */
    @Override
    public void collectAffectedRelations(XmParameterSetPO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        if (!po.isRecording() || isFeatureAffected(po, PARAMETERVALUES_FEATURE_ID)) {
            seData.getRelatedPOs().addRelationKinds(
                this.saveParameterManagerSOExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * The base parts are saved first, then the parameter values if their kinds were registered.
     */
    @Override
    public void doSave(IFullNameFetcher fullName,
            XmParameterSetPO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        if (seData.isAffected(this.saveParameterManagerSOExecutor.getAffectedRelationTypes())) {
            // The SO is loaded only when needed, so unaffected saves skip reading it.
            PMParameterSetSO pmSO = SOGetterSetter.getParameterSetSO(fullName, po);
            this.saveParameterManagerSOExecutor.doSave(fullName, po, pmSO, seData);
        }
    }
}
