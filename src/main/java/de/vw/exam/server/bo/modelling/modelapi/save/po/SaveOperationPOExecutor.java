/*
 * Adds an operation's implementation and parameter list to the generic element save.
 * collectAffectedRelations first lets the base class register its relation kinds. It then adds the
 * kinds of either the sequence diagram executor or the body executor, chosen by how the operation
 * is implemented, plus the kinds of the operation SO executor for the parameter list. doSave runs
 * the base save and then each sub-executor whose kinds were registered in the shared
 * SaveExecutorData. The two methods must therefore run in that order on the same data object, as
 * SavePOExecutor.save does.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveStringWithRelationsExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveOperationSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSequenceDiagramSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Map;

/** Speichert die Zusatzinformationen einer Operation, d.h. Parameterliste und Implementierung */
public class SaveOperationPOExecutor extends SavePOExecutor<XmOperationPO> {
    /**
     * Feature ids are looked up in the operation PO's changed features. When the PO is recording,
     * only the parts whose id is listed are reprocessed.
     */
    private static final Integer ARGUMENT_LIST_FEATURE_ID = 6;
    private static final Integer IMPLEMENTATION_FEATURE_ID = 13;

    /**
     * Built with this executor as its owner. The constructor then sets its PO element kind to
     * operation implementation.
     */
    private SaveSequenceDiagramSOExecutor saveSequenceDiagramSOExecutor =
        new SaveSequenceDiagramSOExecutor(this);

    /**
     * Scans a Python body string for references. It is created in the constructor with the two
     * relation kinds it handles.
     */
    private SaveStringWithRelationsExecutor saveBodyExecutor;

    /**
     * Handles the parameter list through the operation SO. It is created in the constructor with
     * this executor as owner.
     */
    private SaveOperationSOExecutor saveOperationSOExecutor;

    public SaveOperationPOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
        // Field initializers run before the constructor body, so the sequence diagram executor
        // already exists at this point.
        this.saveSequenceDiagramSOExecutor.setPOElementKind(ElementKind.OPERATION_IMPLEMENTATION);
        this.saveBodyExecutor =
            new SaveStringWithRelationsExecutor(RelationKind.OPERATION_REFERS,
                                                RelationKind.DETAIL_REFERS_PLACE_HOLDER);
        this.saveOperationSOExecutor = new SaveOperationSOExecutor(this);
    }

    /**
     * Registers the relation kinds to rebuild. A PO that is not recording gets every part. A
     * recording PO gets only the parts whose feature ids changed. For example, changed features
     * {13} with PYTHON_BODY add only the body kinds on top of the base ones, and an added 6 would
     * bring in the parameter list kinds.
     */
    @Override
    public void collectAffectedRelations(XmOperationPO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        RelatedPOs relatedPOs = seData.getRelatedPOs();
        /* Implementation */
        if ((!po.isRecording() || isFeatureAffected(po, IMPLEMENTATION_FEATURE_ID))) {
            // Only sequence diagrams and Python bodies carry relations here. Any other
            // implementation kind adds nothing.
            switch (po.getImplementedAs()) {
                case SEQUENCE_DIAGRAM: {
                    relatedPOs.addRelationKinds(this.saveSequenceDiagramSOExecutor
                        .getAffectedRelationTypes());
                    break;
                }
                case PYTHON_BODY: {
                    relatedPOs.addRelationKinds(this.saveBodyExecutor.getAffectedRelationTypes());
                    break;
                }
                default:
                    break;
            }
        }
        /* Parameter list */
        if ((!po.isRecording() || isFeatureAffected(po, ARGUMENT_LIST_FEATURE_ID))) {
            relatedPOs.addRelationKinds(this.saveOperationSOExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * Runs the base save first, then each part whose relation kinds collectAffectedRelations
     * registered.
     */
    @Override
    public void doSave(IFullNameFetcher fullName,
            XmOperationPO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        /* Implementation - no or new relations */
        if ((!po.isRecording() || isFeatureAffected(po, IMPLEMENTATION_FEATURE_ID))) {
            switch (po.getImplementedAs()) {
                case SEQUENCE_DIAGRAM: {
                    if (seData.isAffected(this.saveSequenceDiagramSOExecutor
                        .getAffectedRelationTypes())) {
                        // The diagram SO is read for this PO and handed to the executor, which
                        // records its relations in seData.
                        SDSequenceDiagramSO sdSO = SOGetterSetter.getSequenceDiagramSO(fullName, po);
                        this.saveSequenceDiagramSOExecutor.doSave(fullName, po, sdSO, seData);
                    }
                    break;
                }
                case PYTHON_BODY: {
                    if (seData.isAffected(this.saveBodyExecutor.getAffectedRelationTypes())) {
                        // The serialized body is scanned as plain text, and the relations it finds
                        // go into seData.
                        String body = po.getImplementationSerialized();
                        this.saveBodyExecutor.collectRelations(body, seData);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        /* parameter list */
        if (seData.isAffected(this.saveOperationSOExecutor.getAffectedRelationTypes())) {
            // This step is gated only by the registered kinds, with no recording check of its own.
            // It runs whenever seData reports the parameter list kinds as affected.
            OpOperationSO opSO = SOGetterSetter.getOperationSO(fullName, po);
            this.saveOperationSOExecutor.doSave(fullName, po, opSO, seData);
        }
    }

}
