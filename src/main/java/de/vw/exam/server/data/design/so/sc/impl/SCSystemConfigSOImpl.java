/*
 * Returns the "assignments" containment declared in ScMeta. The list is owned by the
 * configuration, and nothing here prevents two assignments for the same interface id.
 */
package de.vw.exam.server.data.design.so.sc.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.sc.SCAssignmentSO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;

/**
 * Implementation of {@link SCSystemConfigSO}.
 */
public class SCSystemConfigSOImpl extends SOObjectImpl implements SCSystemConfigSO {

    public SCSystemConfigSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<SCAssignmentSO> getAssignments() {
        return get("assignments");
    }
}
