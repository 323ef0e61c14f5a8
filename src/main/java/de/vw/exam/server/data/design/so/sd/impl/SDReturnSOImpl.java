/*
 * Implements the root step, which adds nothing to the contained steps of SDContainerStepSOImpl.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDReturnSO;

/**
 * Implementation of {@link SDReturnSO}.
 */
public class SDReturnSOImpl extends SDContainerStepSOImpl implements SDReturnSO {

    public SDReturnSOImpl(EClass eClass) {
        super(eClass);
    }
}
