/*
 * Backs one parameter value as two string features, each read and written by name: "paramId" names
 * the parameter and "value" holds its text. A getter and its setter must share the key, or writes
 * are never seen by reads.
 */
package de.vw.exam.server.data.design.so.pm.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pm.PMValueSO;

/**
 * Implementation of {@link PMValueSO}.
 */
public class PMValueSOImpl extends SOObjectImpl implements PMValueSO {

    public PMValueSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getParamId() {
        return get("paramId");
    }

    @Override
    public void setParamId(String value) {
        set("paramId", value);
    }

    @Override
    public String getValue() {
        return get("value");
    }

    @Override
    public void setValue(String value) {
        set("value", value);
    }
}
