/*
 * Implements a variant's value over two attributes declared by PtMeta. "paramId" is only read,
 * while "value", which PtMeta declares with an extra empty-text argument, is both read and written
 * by name through SOObjectImpl.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTValueSO;

/**
 * Implementation of {@link PTValueSO}.
 */
public class PTValueSOImpl extends SOObjectImpl implements PTValueSO {

    public PTValueSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getParamId() {
        return get("paramId");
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
