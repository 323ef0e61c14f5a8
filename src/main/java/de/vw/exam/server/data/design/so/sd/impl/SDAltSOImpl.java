/*
 * Implements the alternative step by adding its branch list, read under the feature name altNext,
 * to the guard and contained steps of SDGuardStepSOImpl.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDAltNextSO;
import de.vw.exam.server.data.design.so.sd.SDAltSO;

/**
 * Implementation of {@link SDAltSO}.
 */
public class SDAltSOImpl extends SDGuardStepSOImpl implements SDAltSO {

    public SDAltSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<SDAltNextSO> getAltNext() {
        return get("altNext");
    }
}
