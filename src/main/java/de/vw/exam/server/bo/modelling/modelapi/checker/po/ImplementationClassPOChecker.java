/*
 * Checks an implementation class by running the inherited generic checks first and then calling
 * checkAllChildrenHaveElementKind with IMPLEMENTATION_CLASS_CHILDREN.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.List;
import java.util.Map;

public class ImplementationClassPOChecker extends AbstractPOChecker
{
    protected ImplementationClassPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Map<Long, List<IElementVersionPO>> newChildrenInTA)
    {
        super(element, elementsInTA, newChildrenInTA);
    }

    @Override
    public void doCheck() throws CheckFailedException
    {
        // The inherited checks run first, so a failure there stops before the child-kind check.
        super.doCheck();
        checkSpecific();
    }

    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        checkAllChildrenHaveElementKind( ElementKindUtil.IMPLEMENTATION_CLASS_CHILDREN );
    }
}
