/*
 * Implements a branch of an alternative; its guard condition and its contained steps come entirely
 * from SDGuardStepSOImpl.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDAltNextSO;

/**
 * Implementation of {@link SDAltNextSO}.
 */
public class SDAltNextSOImpl extends SDGuardStepSOImpl implements SDAltNextSO {

    public SDAltNextSOImpl(EClass eClass) {
        super(eClass);
    }
}
