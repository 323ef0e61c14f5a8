/*
 * Validates a changed parameter element with two checks. The first check makes sure that a
 * non-empty default value is a valid string with links. The second check makes sure that a default
 * value and an ID are not both set.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.List;
import java.util.Map;

/**
 * Checker implementation to check whether an XmParameterPO was changed correctly
 * 
 */
public class ParameterPOChecker extends AbstractPOChecker {

	protected ParameterPOChecker(final IElementVersionPO po,
			final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	/**
	 * When changedFeaturesOnly() is false, both checks always run. Otherwise a change to feature 8
	 * triggers both checks, while a change to feature 5 triggers only the ID/default-value check.
	 */
	@Override
	protected void checkSpecific() throws CheckFailedException {
		// check default value valid
		if (!changedFeaturesOnly() || isFeatureChanging(8, true)) {
			checkParameterDefaultValueValid();
		}
		// can not have DefaultValue and ID
		if (!changedFeaturesOnly() || isFeatureChanging(8, true)
				|| isFeatureChanging(5, true)) {
			checkIDNoDefaultValue();
		}
	}

	/**
	 * The cast relies on the factory building this checker only for PARAMETER elements. A null or
	 * empty default value passes without a check. Any other value may reference elements of any
	 * kind.
	 */
	private void checkParameterDefaultValueValid() throws CheckFailedException {
		final XmParameterPO parameterPO = (XmParameterPO) element;
		final String defaultValue = parameterPO.getDefaultValue();
		if (defaultValue == null || defaultValue.isEmpty()) {
			return;
		}
		checkStringWithLinks("Default Value", defaultValue, ElementKindUtil.ELEMENT_ALL);
	}
}
