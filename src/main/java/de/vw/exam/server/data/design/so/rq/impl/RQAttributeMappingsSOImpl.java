/*
 * Returns the "mappings" containment that RqMeta declares. A mapping added to this list is owned
 * by this object and, as with any EMF containment, leaves its previous container.
 */
package de.vw.exam.server.data.design.so.rq.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingSO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingsSO;

/**
 * Implementation of {@link RQAttributeMappingsSO}.
 */
public class RQAttributeMappingsSOImpl extends SOObjectImpl implements RQAttributeMappingsSO {

    public RQAttributeMappingsSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<RQAttributeMappingSO> getMappings() {
        return get("mappings");
    }
}
