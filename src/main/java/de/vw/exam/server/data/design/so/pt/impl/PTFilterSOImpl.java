/*
 * Exposes a filter's expressions by looking up the "expressions" containment that PtMeta declares,
 * so any expression added to this list is owned by the filter.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTFilterExpressionSO;
import de.vw.exam.server.data.design.so.pt.PTFilterSO;

/**
 * Implementation of {@link PTFilterSO}.
 */
public class PTFilterSOImpl extends SOObjectImpl implements PTFilterSO {

    public PTFilterSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<PTFilterExpressionSO> getExpressions() {
        return get("expressions");
    }
}
