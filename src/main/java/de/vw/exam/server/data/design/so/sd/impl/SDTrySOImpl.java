/*
 * Implements the try step by reading its catch list and its single finally block by feature name.
 * getFinally returns whatever the single-valued finally containment holds, and
 * SDStepSOTreeIterator skips a missing finally block.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDCatchSO;
import de.vw.exam.server.data.design.so.sd.SDFinallySO;
import de.vw.exam.server.data.design.so.sd.SDTrySO;

/**
 * Implementation of {@link SDTrySO}.
 */
public class SDTrySOImpl extends SDContainerStepSOImpl implements SDTrySO {

    public SDTrySOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<SDCatchSO> getCatch() {
        return get("catch");
    }

    @Override
    public SDFinallySO getFinally() {
        return get("finally");
    }
}
