/*
 * Implements the empty step, which has only the step attributes inherited from SDStepSOImpl and no
 * children.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDEmptyStepSO;

/**
 * Implementation of {@link SDEmptyStepSO}.
 */
public class SDEmptyStepSOImpl extends SDStepSOImpl implements SDEmptyStepSO {

    public SDEmptyStepSOImpl(EClass eClass) {
        super(eClass);
    }
}
