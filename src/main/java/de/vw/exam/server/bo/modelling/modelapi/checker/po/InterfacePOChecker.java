/*
 * Limits an interface's children by passing the single operation-declaration kind to the inherited
 * checkAllChildrenHaveElementKind. No other interface-specific rule is checked here.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Checks validity for <code>Interface</code>
 * </p>
 *
 */
public class InterfacePOChecker extends AbstractPOChecker
{
    /**
     * Storing the element, the transaction map and the new-children map is left to
     * AbstractPOChecker.
     */
    protected InterfacePOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Map<Long, List<IElementVersionPO>> newChildrenInTA)
    {
        super(element, elementsInTA, newChildrenInTA);
    }
    
    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        checkAllChildrenHaveElementKind(ElementKind.OPERATION_DECLARATION.getSingleton());
    }
}
