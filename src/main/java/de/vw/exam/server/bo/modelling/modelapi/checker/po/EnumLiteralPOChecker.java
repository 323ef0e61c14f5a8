/*
 * Checks that an enum literal's value text is a number, either hex after a 0x prefix or a plain
 * int. The check runs only when all features are checked, or when feature 13 or feature 5 is
 * changing.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmEnumLiteralPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

import java.util.List;
import java.util.Map;

/**
 * <p>Checks EnumLiteral specific constraints</p>
 *
 */
public class EnumLiteralPOChecker extends AbstractPOChecker
{

    protected EnumLiteralPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA, Map<Long, List<IElementVersionPO>> newChildrenInTA)
    {
        super(element, elementsInTA, newChildrenInTA);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        if (!changedFeaturesOnly() ||
            isFeatureChanging(13, false)||
            isFeatureChanging(5, true))
        {
            checkEnumLiteralsValid();
        }
    }
    
    private void checkEnumLiteralsValid() throws CheckFailedException
    {
        XmEnumLiteralPO enumLiteral = (XmEnumLiteralPO)element;
        String value = enumLiteral.getValue();
        // A null or empty value is accepted without any parsing.
        if (value == null || value.isEmpty())
            return;
        
        try 
        {
            // test for hex-string
            if (value.length() > 2 && value.startsWith("0x"))
            {
                // The hex digits after 0x are parsed as a long, so 0x1F gives 31. A bare 0x is too
                // short for this branch and fails the int parse below.
                Long.parseLong(value.substring(2).toUpperCase(), 16);
            }
            else
            {
                // must be a decimal value
                Integer.parseInt(value);
            }
        }
        catch (NumberFormatException e)
        {
            // Any parse error, such as 12a or a prefix written as uppercase 0X, becomes a check
            // failure.
            throw fail("Value of EnumLiteral is not a valid number");
        }
    }
}
