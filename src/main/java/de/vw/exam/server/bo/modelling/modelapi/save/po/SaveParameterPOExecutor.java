/*
 * Adds the relations of a parameter's default value to the generic element save. The kinds are
 * registered when the parameter is not recording, or when either its type feature or its default
 * value feature changed. doSave collects them only for one specific type code, passing this
 * executor and allPOsById to the enum literal string executor.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveEnumLiteralStringExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Map;

/**
 * Speichert die Zusatzinformationen eines Parameters, d.h. die Relationen des Default-Werts
 */
public class SaveParameterPOExecutor extends SavePOExecutor<XmParameterPO> {
    /**
     * Both ids are checked on the parameter PO itself. The base class checks the element version.
     */
    private static final Integer DEFAULT_VALUE_FEATURE_ID = 7;
    private static final Integer PY_TYPE_FEATURE_ID = 6;

    /**
     * Handles only the parameter default value relation kind.
     */
    private final SaveEnumLiteralStringExecutor saveDefaultValueExecutor =
        new SaveEnumLiteralStringExecutor(RelationKind.PARAMETER_DEFAULT_VALUE_REFERS);

    public SaveParameterPOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
    }

    /**
     * Either feature id triggers the registration. For example, a recording parameter whose
     * changed features hold only 6 still gets the default value kinds.
     */
    @Override
    public void collectAffectedRelations(XmParameterPO po, SaveExecutorData seData) {
        super.collectAffectedRelations(po, seData);
        if (!po.isRecording() || isFeatureAffected(po, PY_TYPE_FEATURE_ID)
            || isFeatureAffected(po, DEFAULT_VALUE_FEATURE_ID)) {
            seData.getRelatedPOs().addRelationKinds(
                this.saveDefaultValueExecutor.getAffectedRelationTypes());
        }
    }

    @Override
    public void doSave(IFullNameFetcher fullName,
            XmParameterPO po,
            Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        super.doSave(fullName, po, allPOsById, seData);
        /* defaultValue */
        if (seData.isAffected(this.saveDefaultValueExecutor.getAffectedRelationTypes())) {
            // The type is read from the PO as it is being saved, not from the changed features.
            short newPyType = po.getPyTypeImpl();
            // Any other type value skips collection even though the kinds were registered, so no
            // default value relations are collected for that parameter.
            if (newPyType == 9) {
                // relations of the default value are only saved for parameters of this type
                String newDefaultValue = po.getDefaultValue();
                // Unlike the plain string executors, this one also receives this executor and the
                // map of all POs by id.
                this.saveDefaultValueExecutor
                    .collectRelations(newDefaultValue, this, allPOsById, seData);
            }
        }
    }

}
