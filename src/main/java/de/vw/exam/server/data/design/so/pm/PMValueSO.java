/*
 * Pairs a parameter's string id with its value, both stored and returned as plain strings.
 */
package de.vw.exam.server.data.design.so.pm;

import org.eclipse.emf.ecore.EObject;

/**
 * The value of one parameter in a parameter set.
 */
public interface PMValueSO extends EObject {

    String getParamId();

    void setParamId(String value);

    String getValue();

    void setValue(String value);
}
