/*
 * Implements every CPCallSO accessor by handing a feature name to the inherited get or set, so
 * each string here must stay equal to a name that CpMeta registers.
 */
package de.vw.exam.server.data.design.so.cp.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.cp.CPCallSO;

/**
 * Implementation of {@link CPCallSO}.
 */
public class CPCallSOImpl extends SOObjectImpl implements CPCallSO {

    public CPCallSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getCallID() {
        return get("callID");
    }

    @Override
    public void setCallID(String value) {
        set("callID", value);
    }

    @Override
    public String getTestFlowId() {
        return get("testFlowId");
    }

    @Override
    public void setTestFlowId(String value) {
        set("testFlowId", value);
    }

    @Override
    public String getParameterSetId() {
        return get("parameterSetId");
    }

    @Override
    public void setParameterSetId(String value) {
        set("parameterSetId", value);
    }

    @Override
    public EList<CPCallSO> getCalled() {
        // The list comes from the containment feature called; with no setter in the interface,
        // callers change the children through it.
        return get("called");
    }
}
