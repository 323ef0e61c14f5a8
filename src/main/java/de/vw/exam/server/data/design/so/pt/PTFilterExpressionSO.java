/*
 * Declares the id accessors of one expression that a filter contains.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * One expression of a filter: the XML id of the parameter it tests.
 */
public interface PTFilterExpressionSO extends EObject {

    String getId();

    void setId(String value);
}
