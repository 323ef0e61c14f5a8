/*
 * Implements an argument value by reading and writing the attributes argumentLocalId and value
 * through SOObjectImpl, under the names SdMeta gives them. This class reads the argument local id
 * but never sets it.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.sd.SDArgumentValueSO;

/**
 * Implementation of {@link SDArgumentValueSO}.
 */
public class SDArgumentValueSOImpl extends SOObjectImpl implements SDArgumentValueSO {

    public SDArgumentValueSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getArgumentLocalId() {
        return get("argumentLocalId");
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
