/*
 * Ties a list of parameter values to one class or group through its string clazzId; the values are
 * changed through the returned list.
 */
package de.vw.exam.server.data.design.so.pm;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The values that a parameter set gives the parameters of one parameter class or group.
 */
public interface PMInstanceSO extends EObject {

    String getClazzId();

    void setClazzId(String value);

    EList<PMValueSO> getValues();
}
