/*
 * Plain element-version checker with no element-specific rule: checkSpecific is empty, so only the
 * checks inherited from AbstractPOChecker apply.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.List;
import java.util.Map;

public class ElementVersionPOChecker extends AbstractPOChecker
{

    /**
     * The constructor is protected, so instances are created from this package or from subclasses.
     */
    protected ElementVersionPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
            Map<Long, List<IElementVersionPO>> newChildrenInTA )
    {
        super(element, elementsInTA, newChildrenInTA);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        // Nothing to check
    }
}
