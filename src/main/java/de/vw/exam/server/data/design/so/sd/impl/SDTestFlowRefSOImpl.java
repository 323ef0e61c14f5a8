/*
 * Implements the test flow call by storing the called test flow as a plain string under the
 * feature name testFlow; the step attributes are inherited from SDStepSOImpl.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDTestFlowRefSO;

/**
 * Implementation of {@link SDTestFlowRefSO}.
 */
public class SDTestFlowRefSOImpl extends SDStepSOImpl implements SDTestFlowRefSO {

    public SDTestFlowRefSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getTestFlow() {
        return get("testFlow");
    }

    @Override
    public void setTestFlow(String value) {
        set("testFlow", value);
    }
}
