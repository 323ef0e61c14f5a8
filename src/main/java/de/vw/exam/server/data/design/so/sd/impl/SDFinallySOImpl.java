/*
 * Implements a finally block; its steps come from SDContainerStepSOImpl and it adds no features of
 * its own.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDFinallySO;

/**
 * Implementation of {@link SDFinallySO}.
 */
public class SDFinallySOImpl extends SDContainerStepSOImpl implements SDFinallySO {

    public SDFinallySOImpl(EClass eClass) {
        super(eClass);
    }
}
