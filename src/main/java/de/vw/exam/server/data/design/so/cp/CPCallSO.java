/*
 * Describes one node of the call tree: three string ids plus the child calls in getCalled, so a
 * whole composition is walked by recursing through getCalled.
 */
package de.vw.exam.server.data.design.so.cp;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One call in a test composition: the called test flow, the parameter set it runs with, and the
 * calls nested below it.
 */
public interface CPCallSO extends EObject {

    String getCallID();

    void setCallID(String value);

    String getTestFlowId();

    void setTestFlowId(String value);

    String getParameterSetId();

    void setParameterSetId(String value);

    /**
     * The child calls have no setter, so callers add and remove them through the returned list.
     */
    EList<CPCallSO> getCalled();
}
