package de.vw.exam.server.data.design.so.gen;

import org.eclipse.emf.ecore.EObject;

/**
 * Parameters of a sub-generator's state, stored with the state.
 */
public interface SubGeneratorStateSO extends EObject {
}
