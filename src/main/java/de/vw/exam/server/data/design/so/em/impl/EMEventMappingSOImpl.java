/*
 * Serves getEvents from the containment feature named events in EmMeta through the inherited get.
 * The string here must stay equal to that registration.
 */
package de.vw.exam.server.data.design.so.em.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.em.EMMappedEventSO;

/**
 * Implementation of {@link EMEventMappingSO}.
 */
public class EMEventMappingSOImpl extends SOObjectImpl implements EMEventMappingSO {

    public EMEventMappingSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<EMMappedEventSO> getEvents() {
        return get("events");
    }
}
