/*
 * Implements the classification dimension by reading and writing the string attribute "id" that
 * PtMeta declares. It uses the name-keyed get and set inherited from SOObjectImpl, and PtMeta
 * hands this EClass constructor to the builder.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTClassificationDimensionSO;

/**
 * Implementation of {@link PTClassificationDimensionSO}.
 */
public class PTClassificationDimensionSOImpl extends SOObjectImpl implements PTClassificationDimensionSO {

    public PTClassificationDimensionSOImpl(EClass eClass) {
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
