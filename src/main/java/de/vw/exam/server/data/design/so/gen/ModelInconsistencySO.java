package de.vw.exam.server.data.design.so.gen;

import org.eclipse.emf.ecore.EObject;

/**
 * Properties of a model inconsistency found by a generator, stored with the inconsistency.
 */
public interface ModelInconsistencySO extends EObject {
}
