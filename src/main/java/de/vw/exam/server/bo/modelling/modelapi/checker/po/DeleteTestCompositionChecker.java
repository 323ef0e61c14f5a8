/*
 * Refuses to delete a test composition whose kind is a legacy main-flow kind while its parent
 * stays in the transaction. Elements with no parent, or whose parent is deleted in the same
 * transaction, pass without further checks.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.Map;

/**
 * TestComposition of a MainFlow and relatives cannot be deleted unless it has
 * no parent or its parent is also deleted.
 *
 */
public class DeleteTestCompositionChecker extends DeleteElementPOChecker
{
    public DeleteTestCompositionChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Collection<IdRelation> oldRelations)
    {
        super(element, elementsInTA, oldRelations);
    }
    
    @Override
    public void doCheck() throws CheckFailedException
    {
        Long parentId = element.getParentId();
        // A null parent id ends the check at once, so an element with no parent can always be
        // deleted.
        if (IdUtil.isNull(parentId))
        {
            return;
        }
        
        // The parent counts as deleted only if it is a key in elementsInTA and is mapped to null.
        if (isElementAlsoDeleted(parentId))
        {
            return;
        }
        
        if (ElementKindUtil.LEGACY_MAIN_FLOW_KINDS.contains(element.getElementKind()))
        {
            fail("Cannot delete TestComposition of MainFlow %s", elementId);
        }
    }
}
