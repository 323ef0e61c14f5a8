/*
 * A value is reached in two steps: from the set to its instance by clazzId, then to the value by
 * paramId.
 */
package de.vw.exam.server.data.design.so.pm;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The content of a parameter set: one instance per parameter class or group.
 */
public interface PMParameterSetSO extends EObject {

    EList<PMInstanceSO> getInstances();
}
