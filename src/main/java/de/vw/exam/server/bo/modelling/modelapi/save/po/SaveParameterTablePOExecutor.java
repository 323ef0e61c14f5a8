/*
 * Adds the variants of a parameter table to the generic element save. The table executor's
 * relation kinds are registered after the base kinds when the table is not recording or its
 * variants feature changed. doSave then runs the base save, loads the parameter table SO and lets
 * the table executor record the variant relations in the shared data.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveParameterTableSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterTablePO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Speichert die Zusatzinformationen eines ParameterTables, d.h. die Varianten der Tabelle.
 */
public class SaveParameterTablePOExecutor extends SavePOExecutor<XmParameterTablePO> {
    /**
     * Checked against the table PO's own changed features, not the element version's.
     */
    private static final Integer PARAMETERTABLE_VARIANTS_FEATURE_ID = 4;

    /**
     * Created once per executor with this executor as owner.
     */
    private SaveParameterTableSOExecutor saveParameterTableSOExecutor =
        new SaveParameterTableSOExecutor(this);

    public SaveParameterTablePOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
    }

    /**
     * For example, a recording table with changed features {4} adds the variants kinds on top of
     * the base ones.
     */
    @Override
    public void collectAffectedRelations(XmParameterTablePO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        if (!po.isRecording() || isFeatureAffected(po, PARAMETERTABLE_VARIANTS_FEATURE_ID)) {
            seData.getRelatedPOs().addRelationKinds(
                this.saveParameterTableSOExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * The base parts are saved first, then the variants if their kinds were registered.
     */
    @Override
    public void doSave(IFullNameFetcher fullName,
            XmParameterTablePO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        if (seData.isAffected(this.saveParameterTableSOExecutor.getAffectedRelationTypes())) {
            // The SO is loaded only when the variants kinds are affected.
            PTParameterTableSO ptSO = SOGetterSetter.getParameterTableSO(fullName, po);
            this.saveParameterTableSOExecutor.doSave(fullName, po, ptSO, seData);
        }
    }
}
