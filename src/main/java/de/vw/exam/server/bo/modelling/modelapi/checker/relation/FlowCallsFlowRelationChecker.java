/*
 * Checker for flow-calls-flow relations. Besides the base endpoint checks, it rejects any call
 * that closes a cycle of such relations, so no flow can reach itself through a chain of calls.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

public class FlowCallsFlowRelationChecker extends AbstractRelationChecker {

    public FlowCallsFlowRelationChecker(XmElementRelationPO relation) {
        super(relation);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException {
        checkTestFlowRecursionNotAllowed();
    }

    private void checkTestFlowRecursionNotAllowed() throws CheckFailedException {
        checkForCycle();
    }

}
