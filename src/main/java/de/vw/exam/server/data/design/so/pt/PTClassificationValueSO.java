/*
 * Declares the id accessors of a classification value held in a variant's assigned list.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * A classification value assigned to a variant: the XML id of the element that is the value.
 */
public interface PTClassificationValueSO extends EObject {

    String getId();

    void setId(String value);
}
