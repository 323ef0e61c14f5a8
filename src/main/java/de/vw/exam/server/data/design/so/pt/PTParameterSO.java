/*
 * Declares the id accessors of a parameter that a parameter table contains.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * A parameter that makes a column of the table: the XML id of the parameter.
 */
public interface PTParameterSO extends EObject {

    String getId();

    void setId(String value);
}
