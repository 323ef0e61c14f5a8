/*
 * Implements an assignment over the "interface" and "implementation" attributes from ScMeta, each
 * read and written by name through SOObjectImpl. The two attributes are independent, so nothing
 * prevents an implementation from being set while the interface is still unset.
 */
package de.vw.exam.server.data.design.so.sc.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.sc.SCAssignmentSO;

/**
 * Implementation of {@link SCAssignmentSO}.
 */
public class SCAssignmentSOImpl extends SOObjectImpl implements SCAssignmentSO {

    public SCAssignmentSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getInterface() {
        return get("interface");
    }

    @Override
    public void setInterface(String value) {
        set("interface", value);
    }

    @Override
    public String getImplementation() {
        return get("implementation");
    }

    @Override
    public void setImplementation(String value) {
        set("implementation", value);
    }
}
