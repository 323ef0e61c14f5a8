/*
 * Implements the guard condition shared by an alternative and each of its branches. The class
 * stays abstract because SdMeta registers constructors only for SDAltSO and SDAltNextSO, not for
 * SDGuardStepSO.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDGuardStepSO;

/**
 * Implementation of {@link SDGuardStepSO}.
 */
public abstract class SDGuardStepSOImpl extends SDContainerStepSOImpl implements SDGuardStepSO {

    protected SDGuardStepSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getGuardCondition() {
        return get("guardCondition");
    }

    @Override
    public void setGuardCondition(String value) {
        set("guardCondition", value);
    }
}
