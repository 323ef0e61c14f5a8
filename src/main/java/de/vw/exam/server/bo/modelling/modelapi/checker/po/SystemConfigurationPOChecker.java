/*
 * Checks a system configuration when feature 5 changes or on a full check. It does so through an
 * overridable hook that is empty here, so in this class the check accepts every configuration.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.List;
import java.util.Map;

public class SystemConfigurationPOChecker extends AbstractPOChecker {

	protected SystemConfigurationPOChecker(final IElementVersionPO po, final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		if (!changedFeaturesOnly() || isFeatureChanging(5, true)) {
			checkSystemConfigurationValid();
		}
	}

	/**
	 * Hook to check the system configuration; performs no checks here
	 * 
	 * @throws CheckFailedException
	 */
	protected void checkSystemConfigurationValid() throws CheckFailedException {
	}

}
