/*
 * Declares a variant's value: the parameter id is only read here, while the value is both read and
 * written.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * The value of one parameter in a variant: the XML id of the parameter and the value (a text that
 * may hold links).
 */
public interface PTValueSO extends EObject {

    String getParamId();

    String getValue();

    void setValue(String value);
}
