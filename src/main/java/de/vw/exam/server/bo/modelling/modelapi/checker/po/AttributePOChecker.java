/*
 * Adds to the shared element checks the rule that an attribute or parameter of Python type ID
 * carries no default value.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.List;
import java.util.Map;

/**
 * IChecker impl for {@link XmAttributePO}
 */
public class AttributePOChecker extends AbstractPOChecker {


	protected AttributePOChecker(IElementVersionPO poCurrent, Map<Long, IElementVersionPO> elementsInTA, Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(poCurrent, elementsInTA, newChildrenInTA);
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		if (this.changedFeaturesOnly()) {
			
			// A change to detail feature 8 or 6 re-runs the default-value check; other detail
			// changes skip it.
			if (this.isFeatureChanging(8, true) ||
				this.isFeatureChanging(6, true)) {
				checkIDNoDefaultValue();
			}
		} else {
			this.checkIDNoDefaultValue();
		}
	}
	
}
