/*
 * Rewrites the references inside a copied test group so they follow the copy mapping. The group's
 * structure object is read from the persistent object and checked for invisible references. Each
 * called entry then has its element id, and its runs and retry strings, passed through the
 * inherited bending helpers. Finally the structure object is written back.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestGroupPO;
import de.vw.exam.server.data.design.so.tg.TGCalledSO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

/**
 * The TestGroupAdapter implements the {@link AbstractCopyAdapter}
 * providing an Object from the Test Execution Context.
 * 
 */
public class TestGroupAdapter extends AbstractCopyAdapter {

	protected TestGroupAdapter(IModelElement modelElement,
			AuthAccess authAccess) {
		super(modelElement, authAccess);
	}

	@Override
	public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po,
			Map<Long, IElementVersionPO> originalId2CopyPO,
			Map<String, IElementVersionPO> originalUUID2CopyPO) {
		// The cast throws ClassCastException if this adapter is handed any other kind of
		// persistent object.
		XmTestGroupPO testGroup = (XmTestGroupPO) po;
		TGGroupSO groupSO = SOGetterSetter.getGroupSO(fullName, testGroup);

		// The check runs before any id is rewritten, so it sees the references as they were in the
		// source.
		InvisibleRefChecker.doCheck(groupSO, modelElement, authAccess);

		for (TGCalledSO called : groupSO.getCalled()) {
			called.setCalledElementId(bendId(called.getCalledElementId(),
					originalId2CopyPO));
			String runs = called.getRuns();
			// Runs and retry are optional; null values stay null and never reach bendString.
			if (runs != null) {
				called.setRuns(bendString(runs, originalId2CopyPO));
			}
			String retry = called.getRetry();
			if (retry != null) {
				called.setRetry(bendString(retry, originalId2CopyPO));
			}
		}
		// Stores the bent structure object back into the test group so the changes reach the copy.
		SOGetterSetter.setGroupSO(fullName, testGroup, groupSO);
	}
}
