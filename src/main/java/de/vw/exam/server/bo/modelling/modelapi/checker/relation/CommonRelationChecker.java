/*
 * Fallback checker for relation kinds without special rules; it runs only the base endpoint
 * checks, because checkSpecific is empty.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;

public class CommonRelationChecker extends AbstractRelationChecker {

    public CommonRelationChecker(XmElementRelationPO relation) {
        super(relation);
    }

    @Override
    protected void checkSpecific() {
        // neither checks nor throws any exceptions
    }
}
