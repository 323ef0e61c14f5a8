/*
 * Stores a classification value's id under "id", the attribute that PtMeta declares for this
 * class. The get and set from SOObjectImpl do all the work, and PtMeta passes this constructor to
 * the builder.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTClassificationValueSO;

/**
 * Implementation of {@link PTClassificationValueSO}.
 */
public class PTClassificationValueSOImpl extends SOObjectImpl implements PTClassificationValueSO {

    public PTClassificationValueSOImpl(EClass eClass) {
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
