/*
 * Backs a parameter-set instance with the name-keyed storage inherited from SOObjectImpl. The
 * class id is read and written under the key "clazzId", and the values list is returned from the
 * key "values"; each getter and setter pair must use the same key.
 */
package de.vw.exam.server.data.design.so.pm.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PMValueSO;

/**
 * Implementation of {@link PMInstanceSO}.
 */
public class PMInstanceSOImpl extends SOObjectImpl implements PMInstanceSO {

    public PMInstanceSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getClazzId() {
        return get("clazzId");
    }

    @Override
    public void setClazzId(String value) {
        set("clazzId", value);
    }

    @Override
    public EList<PMValueSO> getValues() {
        return get("values");
    }
}
