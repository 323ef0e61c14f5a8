/*
 * Validates inheritance relations. Every such relation is checked for cycles. Kinds in the
 * single-inheritance group, except system-configuration inheritance, must also leave their source
 * with at most one new parent. The old element and relation collections let that test ignore
 * relations that already existed and relations pointing to elements that already existed, so only
 * newly added links count.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InheritanceRelationChecker extends AbstractRelationChecker {

    private final Collection<IdRelation> oldRelations;
    private final Collection<Long> oldElements;

    public InheritanceRelationChecker(XmElementRelationPO relation, Collection<Long> oldElements,
            Collection<IdRelation> oldRelations) {
        super(relation);

        this.oldElements = oldElements;
        this.oldRelations = oldRelations;
    }

    @Override
    protected void checkSpecific() throws CheckFailedException {
        checkInheritanceCyclesNotAllowed();
        if (RelationKindUtil.SINGLE_INHERITANCE.contains(relation.getId().getRelationType())) {
            // System-configuration inheritance belongs to the single-inheritance group but is
            // exempt from the one-parent rule.
            if (relation.getId().getRelationType().equals(RelationKind.SYS_CONFIG_INHERITANCE)) {
                return;
            }
            checkForSingleInheritance();
        }

    }

    private void checkForSingleInheritance() {
        // Collects all relations of this kind leaving the source, then removes existing relations
        // and those pointing to existing elements. For example, a source with old parent P and new
        // parents Q and R is left with {→Q, →R} and fails.
        List<XmElementRelationPO> relations = modelElement.findRelation(IdUtilPO.fromAsPO(relation),
                Collections.EMPTY_LIST, relation.getId().getRelationType());
        Set<IdRelation> relationSet = IdUtilPO.idAsRelSet1(relations);
        relationSet.removeAll(oldRelations);

        // removing all relations that have a target that is not in the new set of elements
        for (Iterator<IdRelation> it = relationSet.iterator(); it.hasNext();) {
            IdRelation idrel = it.next();
            if (oldElements.contains(IdUtilPO.toAsPO(idrel))) {
                it.remove();
            }
        }
        if (!relationSet.isEmpty()) {
            // The only remaining relation must be this one; a single different new relation also
            // fails.
            if (relationSet.size() == 1 && relationSet.iterator().next().equals(relation.getId())) {
                // we are presumably fine, since we are the only relation added
                return;
            }
            fail(IdUtilPO.fromAsPO(relation), "Invalid multiple inheritance");
        }
    }

    private void checkInheritanceCyclesNotAllowed() throws CheckFailedException {
        checkForCycle();
    }

}
