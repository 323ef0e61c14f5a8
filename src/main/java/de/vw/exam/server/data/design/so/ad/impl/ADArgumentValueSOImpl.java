/*
 * Holds one argument's value for an operation call node, keyed by the argument's local id.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADArgumentValueSO;
import de.vw.exam.server.data.design.so.common.SOObjectImpl;

/**
 * Implementation of {@link ADArgumentValueSO}.
 */
public class ADArgumentValueSOImpl extends SOObjectImpl implements ADArgumentValueSO {

    public ADArgumentValueSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getArgumentLocalId() {
        return get("argumentLocalId");
    }

    /**
     * Returns the empty string while unset, because AdMeta gives the value attribute that default.
     */
    @Override
    public String getValue() {
        return get("value");
    }

    @Override
    public void setValue(String value) {
        set("value", value);
    }
}
