package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.so.pt.PTVariantSO;

/**
 * Implementation of {@link PTParameterTableSO}.
 */
public class PTParameterTableSOImpl extends SOObjectImpl implements PTParameterTableSO {

    public PTParameterTableSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<PTVariantSO> getVariants() {
        return get("variants");
    }
}
