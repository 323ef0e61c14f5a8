/*
 * Reads and writes a parameter group's id under the "id" key. This matches the string attribute
 * that PtMeta adds to this class, and all storage lives in SOObjectImpl.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTParameterGroupSO;

/**
 * Implementation of {@link PTParameterGroupSO}.
 */
public class PTParameterGroupSOImpl extends SOObjectImpl implements PTParameterGroupSO {

    public PTParameterGroupSOImpl(EClass eClass) {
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
