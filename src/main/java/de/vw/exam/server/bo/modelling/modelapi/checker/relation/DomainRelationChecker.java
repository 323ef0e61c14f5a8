/*
 * Validates a domain-to-domain relation. It first rejects a relation that closes a cycle of domain
 * relations, then rejects a link from a library domain to a test-logic domain. Both checks run
 * after the base endpoint checks.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;

/**
 * ModelDomain check for cycles and for test logic is mounted in library not allowed
 */
public class DomainRelationChecker extends AbstractRelationChecker {

    public DomainRelationChecker(XmElementRelationPO relation) {
        super(relation);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException {
        // The cycle check runs first, so a relation that is both cyclic and library-to-test-logic
        // is reported as a cycle.
        checkCyclesNotAllowed();
        checkDomainRel();
    }

    private void checkDomainRel() throws CheckFailedException {
        IdRelation relationId = relation.getId();
        final Long fromId = IdUtilPO.fromAsPO(relationId);
        final XmElementVersionPO from = modelElement.getElementVersionPOById(fromId);

        // Only library sources are restricted, and the target is loaded only in that case.
        if (from.getElementKind().equals(ElementKind.LIBRARY)) {
            IElement to = modelElement.getElementById(IdUtilPO.toAsPO(relationId), null, false);
            if (to.getElementKind().equals(ElementKind.TEST_LOGIC)) {
                fail(fromId, "Relation " + EnumPresentationUtil.getEnglishText(relationId.getRelationType())
                        + " is not allowed from model domain of type "
                        + EnumPresentationUtil.getEnglishText(ElementKind.LIBRARY) + " to model domain of type "
                        + EnumPresentationUtil.getEnglishText(ElementKind.TEST_LOGIC) + ".");
            }
        }
    }

    private void checkCyclesNotAllowed() throws CheckFailedException {
        checkForCycle();
    }

}
