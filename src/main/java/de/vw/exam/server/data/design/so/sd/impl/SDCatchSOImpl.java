/*
 * Implements a catch block; its steps come from SDContainerStepSOImpl and it adds no features of
 * its own.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDCatchSO;

/**
 * Implementation of {@link SDCatchSO}.
 */
public class SDCatchSOImpl extends SDContainerStepSOImpl implements SDCatchSO {

    public SDCatchSOImpl(EClass eClass) {
        super(eClass);
    }
}
