package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTVariantSO;

/**
 * Implementation of {@link PTVariantSO}.
 */
public class PTVariantSOImpl extends SOObjectImpl implements PTVariantSO {

    public PTVariantSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getName() {
        return get("name");
    }
}
