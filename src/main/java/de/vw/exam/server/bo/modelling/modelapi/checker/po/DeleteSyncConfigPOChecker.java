package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Collection;
import java.util.Map;

/**
 * SynchronizationConfiguration must not be refered by any package
 * This is allowed for a delete operation if a package is also deleted because
 * we delete the parent sub-hierarchie of a package.
 * So if there are still incoming refers we must check that the package is also deleted
 *
 */
public class DeleteSyncConfigPOChecker extends DeleteElementPOChecker
{
    public DeleteSyncConfigPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Collection<IdRelation> oldRelations)
    {
        super(element, elementsInTA, oldRelations);
    }
    
    /**
     * A package reference blocks the deletion unless that package is deleted in the same
     * transaction. Both current and old relations are checked.
     */
    @Override
    public void doCheck() throws CheckFailedException
    {
        final String failTemplate = "The SynchronizationConfiguration is referred by Package %s";
        checkFromOfRelations(RelationKind.PKG_SYNCCONTEXT_REFERS, failTemplate);
    }
}
