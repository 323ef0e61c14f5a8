/*
 * Records the references that an attribute's default value makes, through an enum-literal string
 * executor tied to the attribute-default-value relation kind. The collect phase registers that
 * executor's relation types when the PO isn't recording or its py type or default value feature is
 * affected. The save phase runs after the base save and reads the default value only when the py
 * type is 9; for any other py type, no default-value relations are collected.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.save.SaveEnumLiteralStringExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Map;

public class SaveAttributePOExecutor extends SavePOExecutor<XmAttributePO> {
	
	private static final Integer DEFAULT_VALUE_FEATURE_ID = 8;
	private static final Integer PY_TYPE_FEATURE_ID = 5;
	private SaveEnumLiteralStringExecutor saveDefaultValueExecutor = new SaveEnumLiteralStringExecutor(RelationKind.ATTRIBUTE_DEFAULT_VALUE_REFERS);
	
	public SaveAttributePOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void collectAffectedRelations(XmAttributePO po, SaveExecutorData seData) {
		super.collectAffectedRelations(po, seData);
		
		// A change to the py type alone is enough to trigger this, because the py type decides
		// whether doSave reads the default value.
		if ( ! po.isRecording() 
				|| isFeatureAffected(po, PY_TYPE_FEATURE_ID)
				|| isFeatureAffected(po, DEFAULT_VALUE_FEATURE_ID)) {
			seData.getRelatedPOs().addRelationKinds(saveDefaultValueExecutor.getAffectedRelationTypes());
		}
	}
	
	@Override
	public void doSave(IFullNameFetcher fullName, XmAttributePO po, Map<Long, IElementVersionPO> allPOsById, SaveExecutorData seData) {
		super.doSave(fullName, po, allPOsById, seData);
		
		if (seData.isAffected(saveDefaultValueExecutor.getAffectedRelationTypes())) {
			short newPyType = po.getPyTypeImpl();
			if (newPyType == 9) {
				String newDefaultValue = po.getDefaultValue();
				// Unlike the string executor used for cases, this one also receives this executor
				// and the map of all POs by id.
				saveDefaultValueExecutor.collectRelations(newDefaultValue, this, allPOsById, seData);
			}
		}
	}

}
