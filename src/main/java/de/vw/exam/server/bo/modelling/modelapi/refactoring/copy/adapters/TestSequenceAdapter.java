/*
 * Bends references for copied test sequences by relying wholly on the flow adapter it extends.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * The TestSequenceAdapter implements the {@link AbstractFlowAdapter}
 * providing an Object from the Test Execution Context.
 * 
 */
public class TestSequenceAdapter extends AbstractFlowAdapter {

	/**
	 * Protected, so only code in the same package or subclasses can create it.
	 */
	protected TestSequenceAdapter(IModelElement modelElement,
			AuthAccess authAccess) {
		super(modelElement, authAccess);
	}

	@Override
	public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po,
			Map<Long, IElementVersionPO> originalId2CopyPO,
			Map<String, IElementVersionPO> originalUUID2CopyPO) {
		// Adds no behaviour; every argument, including the UUID map, goes unchanged to the flow
		// adapter.
		super
				.bendReferences(fullName, po, originalId2CopyPO, originalUUID2CopyPO);
	}

}
