/*
 * Validates a test campaign. When feature 5 changes, or on a full check, every suite's runs value
 * must be at least 0. Independent of which features changed, a campaign inside a domain must not
 * assign a configuration to any suite.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.List;
import java.util.Map;

/**
 * Checker implementation to check whether an XmTestCampaignPO was changed correctly
 * 
 */
public class TestCampaignPOChecker extends AbstractPOChecker {

	protected TestCampaignPOChecker(final IElementVersionPO po, final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);

	}

	/**
	 * checkConfigurationAssignmentValid is not gated by changedFeaturesOnly(), so it runs on every
	 * save.
	 */
	@Override
	protected void checkSpecific() throws CheckFailedException {
		if (!changedFeaturesOnly() || isFeatureChanging(5, true)) {
			checkTestCampaignArgumentsValid();
		}
		checkConfigurationAssignmentValid();
	}

	/**
	 * Runs have to be integers >= 0
	 * 
	 * @throws CheckFailedException
	 */
	private void checkTestCampaignArgumentsValid() throws CheckFailedException {
		final TPTestCampaignSO testCampaignSO = SOGetterSetter.getTestCampaignSO(fullname, ((XmElementDetailPO) element));

		for (final TPTestSuiteSO testSuiteSO : testCampaignSO.getSuites()) {
			final String runsString = testSuiteSO.getRuns();
			// Any negative result from runsRetriesToInteger is rejected, and the first bad suite
			// stops the loop.
			final int runs = runsRetriesToInteger(runsString);
			if (runs < 0) {
				throw fail("'Runs' invalid. Must be an Integer >= 0");
			}
		}
	}

	/**
	 * The structure is loaded before the domain test, so it is read even for campaigns outside a
	 * domain.
	 */
	private void checkConfigurationAssignmentValid() throws CheckFailedException {

		final TPTestCampaignSO testCampaignSO = SOGetterSetter.getTestCampaignSO(fullname, ((XmElementDetailPO) element));

		if (element.getDomainId() == null) {
			return; // no node in domain
		}
		// A campaign inside a domain cannot have a configuration
		for (final TPTestSuiteSO testSuiteSO : testCampaignSO.getSuites()) {
			final String suiteId = testSuiteSO.getSuiteConfigId();
			// A single suite with a non-null configuration id fails the whole campaign.
			if (!IdUtil.isNull(suiteId)) {
				throw fail("A campaign inside a domain cannot contain any configuration assignment");
			}
		}
	}

}
