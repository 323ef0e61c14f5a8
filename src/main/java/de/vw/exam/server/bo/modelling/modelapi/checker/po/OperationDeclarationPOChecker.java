/*
 * Checks an operation declaration's argument list only when all features are checked or feature 6
 * is changing. The serialized list goes to checkStringWithLinks, and the inherited
 * checkIDNoDefaultValue runs right after it.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Checks validity for <code>OperationDeclaration</code>
 * </p>
 *
 */
public class OperationDeclarationPOChecker extends AbstractPOChecker
{

    protected OperationDeclarationPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Map<Long, List<IElementVersionPO>> newChildrenInTA)
    {
        super(element, elementsInTA, newChildrenInTA);
    }
    
    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        if (!changedFeaturesOnly() ||
            isFeatureChanging(6, true))
        {
            checkNoLinksInArgumentList();
            checkIDNoDefaultValue();
        }
    }
    
    private void checkNoLinksInArgumentList() throws CheckFailedException
    {
        String argsSerialized = ((XmOperationDeclarationPO)element).getArgumentListSerialized();
        // A fresh empty set is passed on each call, so nothing collected here is shared with other
        // checks.
        checkStringWithLinks("ArgumentList", argsSerialized, new HashSet<>());
    }
}
