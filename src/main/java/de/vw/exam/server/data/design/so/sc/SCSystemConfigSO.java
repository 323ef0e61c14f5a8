/*
 * Declares the list of assignments, which ScMeta builds as a containment owned by the
 * configuration.
 */
package de.vw.exam.server.data.design.so.sc;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A system configuration: which implementation class serves which interface.
 */
public interface SCSystemConfigSO extends EObject {

    EList<SCAssignmentSO> getAssignments();
}
