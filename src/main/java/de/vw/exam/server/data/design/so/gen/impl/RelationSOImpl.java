/*
 * Writes the relation's kind and target id under the names relationKind and toElementId that
 * GenMeta registers; no getters exist, so these values are not read back through this class.
 */
package de.vw.exam.server.data.design.so.gen.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.gen.RelationSO;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

/**
 * Implementation of {@link RelationSO}.
 */
public class RelationSOImpl extends SOObjectImpl implements RelationSO {

    public RelationSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public void setRelationKind(RelationKind value) {
        set("relationKind", value);
    }

    @Override
    public void setToElementId(String value) {
        set("toElementId", value);
    }
}
