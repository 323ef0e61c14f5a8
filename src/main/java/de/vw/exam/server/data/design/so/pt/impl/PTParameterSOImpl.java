/*
 * Holds a parameter's id in the "id" attribute declared by PtMeta, accessed by name through the
 * get and set inherited from SOObjectImpl.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTParameterSO;

/**
 * Implementation of {@link PTParameterSO}.
 */
public class PTParameterSOImpl extends SOObjectImpl implements PTParameterSO {

    public PTParameterSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getId() {
        return get("id");
    }

    @Override
    public void setId(String value) {
        set("id", value);
    }
}
