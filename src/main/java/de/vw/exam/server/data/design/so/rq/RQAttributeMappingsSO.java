/*
 * Declares the list of single mappings, which RqMeta builds as a containment owned here.
 */
package de.vw.exam.server.data.design.so.rq;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The attribute mappings of a synchronization configuration.
 */
public interface RQAttributeMappingsSO extends EObject {

    EList<RQAttributeMappingSO> getMappings();
}
