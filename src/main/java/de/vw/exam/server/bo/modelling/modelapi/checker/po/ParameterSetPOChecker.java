/*
 * Validates a parameter set: the inherited checkParameterSetValid runs on every full check, and
 * otherwise only when feature 5 changes.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.List;
import java.util.Map;

/**
 * Checker implementation to check whether an VersionParameterSetPO was changed correctly
 * 
 */
public class ParameterSetPOChecker extends AbstractPOChecker {

	protected ParameterSetPOChecker(final IElementVersionPO po, final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		if (!changedFeaturesOnly() || isFeatureChanging(5, true)) {
			checkParameterSetValid();
		}
	}
}
