/*
 * Reads a mapping's exam element id by name from the "examId" attribute that RqMeta declares,
 * using the get inherited from SOObjectImpl; this class offers no setter.
 */
package de.vw.exam.server.data.design.so.rq.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingSO;

/**
 * Implementation of {@link RQAttributeMappingSO}.
 */
public class RQAttributeMappingSOImpl extends SOObjectImpl implements RQAttributeMappingSO {

    public RQAttributeMappingSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getExamId() {
        return get("examId");
    }
}
