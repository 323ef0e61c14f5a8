/*
 * Adds the diagram of a relation diagram element to the generic element save. Its relation kinds
 * are registered after the base kinds when the PO is not recording or its diagram feature changed.
 * doSave then runs the base save, loads the relationship diagram SO and lets the diagram executor
 * record its relations in the shared SaveExecutorData.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveRelationDiagramSOExecutor;
import de.vw.exam.server.data.design.po.modeldoc.XmRelationDiagramPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * Speichert die Zusatzinformationen eines RelationDiagram, d.h. das Diagramm
 */
public class SaveRelationDiagramPOExecutor extends SavePOExecutor<XmRelationDiagramPO> {
    /**
     * Checked against the diagram PO's own changed features.
     */
    private static final Integer DIAGRAM_FEATURE_ID = 5;

    /**
     * Created once per executor with this executor as owner.
     */
    private SaveRelationDiagramSOExecutor saveRelationDiagramSOExecutor =
        new SaveRelationDiagramSOExecutor(this);

    public SaveRelationDiagramPOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
    }

    /**
     * For example, a recording PO whose changed features lack 5 adds only the base kinds.
     */
    @Override
    public void collectAffectedRelations(XmRelationDiagramPO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        if (!po.isRecording() || isFeatureAffected(po, DIAGRAM_FEATURE_ID)) {
            seData.getRelatedPOs().addRelationKinds(
                this.saveRelationDiagramSOExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * The base parts are saved first, then the diagram if its kinds were registered.
     */
    @Override
    public void doSave(IFullNameFetcher fullName,
            XmRelationDiagramPO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        if (seData.isAffected(this.saveRelationDiagramSOExecutor.getAffectedRelationTypes())) {
            // The SO is read only when the diagram kinds are affected.
            RDRelationshipDiagramSO rdSO = SOGetterSetter.getRelationshipDiagramSO(fullName, po);
            this.saveRelationDiagramSOExecutor.doSave(fullName, po, rdSO, seData);
        }
    }

}
