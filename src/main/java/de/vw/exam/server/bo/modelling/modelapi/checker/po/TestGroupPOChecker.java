/*
 * Validates a test group's called entries. When feature 6 changes, or on a full check, each call's
 * runs and retries must be at least 0. A second check makes sure that every called element that is
 * found is of a kind in ElementKindUtil.TEST_GROUP_CALLED.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tg.TGCalledSO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checker implementation to check whether an VersionTestGroupPO was changed correctly
 * 
 */
public class TestGroupPOChecker extends AbstractPOChecker {

	protected TestGroupPOChecker(final IElementVersionPO po, final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	/**
	 * && binds tighter than ||. The call-id check therefore also runs when feature 4 is changing
	 * (with false) and the element's name is "execute", even if feature 6 is unchanged.
	 */
	@Override
	protected void checkSpecific() throws CheckFailedException {
		// Run and retries values have to be 0 or greater
		if (!changedFeaturesOnly() || isFeatureChanging(6, true)) {
			checkTestGroupArgumentsValid();
		}
		// called elements have to be test groups or test flows
		if (!changedFeaturesOnly() || isFeatureChanging(6, true)
				|| isFeatureChanging(4, false) && "execute".equals(element.getName())) {
			checkTestGroupCallIdsCorrect();
		}

	}

	/**
	 * Retries and runs have to be integers >= 0
	 * 
	 * @throws CheckFailedException
	 */
	private void checkTestGroupArgumentsValid() throws CheckFailedException {
		final TGGroupSO groupSO = SOGetterSetter.getGroupSO(fullname, ((XmElementDetailPO) element));
		for (final TGCalledSO calledSO : groupSO.getCalled()) {
			final String retryString = calledSO.getRetry();
			// Retries are checked before runs in each entry, so an entry with both values negative
			// is reported as a retry error.
			final int retry = runsRetriesToInteger(retryString);
			if (retry < 0) {
				throw fail("'Retries' invalid. Must be an Integer >= 0");
			}
			final String runsString = calledSO.getRuns();
			final int runs = runsRetriesToInteger(runsString);
			if (runs < 0) {
				throw fail("'Runs' invalid. Must be an Integer >= 0");
			}
		}

	}

	private void checkTestGroupCallIdsCorrect() throws CheckFailedException {
		final Set<ElementKind> allowedKinds = ElementKindUtil.TEST_GROUP_CALLED;
		final TGGroupSO groupSO = SOGetterSetter.getGroupSO(fullname, ((XmElementDetailPO) element));
		// Collecting the ids in a set means that an element called several times is looked up
		// once.
		final Set<Long> calledIds = new HashSet<>();
		for (final TGCalledSO calledSO : groupSO.getCalled()) {
			final Long calledElementId = IdUtil.asPO(calledSO.getCalledElementId());
			calledIds.add(calledElementId);
		}

		// A null kind filter fetches the elements whatever their kind, so the kind test below can
		// reject them. Ids not returned in the map are not checked by this loop.
		final Map<Long, IElement> calledElements = modelElement.getElementById(calledIds, null, /* includeDeleted */ false);
		for (final IElement calledElement : calledElements.values()) {
			if (!allowedKinds.contains(calledElement.getElementKind())) {
				throw fail("Only calls to TestGroups and TestFlows are allowed in a TestGroup");
			}
		}

	}
}
