/*
 * Rewrites the references inside a copied variable mapping. The mapping's structure object is read
 * from the persistent object and checked for invisible references. Every mapping class then has
 * its class id bent, and every mapping entry has both its attribute id and its short-name id bent,
 * through the inherited bendId. The structure object is then stored back.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.mappings.XmVariableMappingPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;
import de.vw.exam.server.data.design.so.vm.VMMappingSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * The VariableMappingAdapter implements the {@link AbstractCopyAdapter}
 * providing an Object from the Test Execution Context. Just one method is
 * overridden from {@link AbstractCopyAdapter}.
 * 
 */
public class VariableMappingAdapter extends AbstractCopyAdapter {

	protected VariableMappingAdapter(IModelElement modelElement,
			AuthAccess authAccess) {
		super(modelElement, authAccess);
	}

	@Override
	public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po,
			Map<Long, IElementVersionPO> originalId2CopyPO,
			Map<String, IElementVersionPO> originalUUID2CopyPO) {
		// Any persistent object that is not an XmVariableMappingPO makes this cast throw
		// ClassCastException.
		XmVariableMappingPO varMapping = (XmVariableMappingPO) po;
		VMVariableMappingSO varMappingSO = SOGetterSetter.getVariableMappingSO(
				fullName, varMapping);

		// Checking first means the check works on the ids of the source, not on the already bent
		// ones.
		InvisibleRefChecker.doCheck(varMappingSO, modelElement, authAccess);

		for (VMMappingClassSO classSO : varMappingSO.getClasses()) {
			classSO.setClazzId(bendId(classSO.getClazzId(), originalId2CopyPO));
		}
		for (VMMappingSO mappingSO : varMappingSO.getMappings()) {
			mappingSO.setAttrId(bendId(mappingSO.getAttrId(), originalId2CopyPO));
			mappingSO.setShortNameId(bendId(mappingSO.getShortNameId(),
					originalId2CopyPO));
		}

		// Stores the bent ids back into the variable mapping so they reach the copy.
		SOGetterSetter.setVariableMappingSO(fullName, varMapping, varMappingSO);
	}

}
