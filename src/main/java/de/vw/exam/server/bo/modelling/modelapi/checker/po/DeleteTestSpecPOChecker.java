/*
 * Blocks deleting a test spec tool while a synchronization configuration points to it, through a
 * current or old relation of kind TEST_SPEC_TOOL_OF_SYNC_CONFIG. The deletion is allowed only if
 * that configuration is deleted in the same transaction.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Collection;
import java.util.Map;

/**
 * TestSpecTool must not be refered by SynchronizationConfiguration
 *
 */
public class DeleteTestSpecPOChecker extends DeleteElementPOChecker
{
    public DeleteTestSpecPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Collection<IdRelation> oldRelations)
    {
        super(element, elementsInTA, oldRelations);
    }
    
    @Override
    public void doCheck() throws CheckFailedException
    {
        final String failTemplate = "The TestSpecTool is referred by SynchronizationConfiguration %s";
        // The first pointing element that is not also deleted raises CheckFailedException, with
        // its id put into the %s of the template.
        checkFromOfRelations(RelationKind.TEST_SPEC_TOOL_OF_SYNC_CONFIG, failTemplate);
    }
}
