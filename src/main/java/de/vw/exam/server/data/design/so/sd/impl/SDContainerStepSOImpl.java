/*
 * Provides the containedSteps list shared by all container steps. The class is abstract, and
 * SdMeta registers constructors only for concrete subclasses such as SDReturnSOImpl and
 * SDTrySOImpl.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDContainerStepSO;
import de.vw.exam.server.data.design.so.sd.SDStepSO;

/**
 * Implementation of {@link SDContainerStepSO}.
 */
public abstract class SDContainerStepSOImpl extends SDStepSOImpl implements SDContainerStepSO {

    protected SDContainerStepSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<SDStepSO> getContainedSteps() {
        return get("containedSteps");
    }
}
