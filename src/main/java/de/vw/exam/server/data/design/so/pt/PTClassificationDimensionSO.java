/*
 * Declares the id accessors of a classification dimension, stored by PtMeta as the string "id".
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * A classification dimension of the table: the XML id of the parameter that classifies the variants.
 */
public interface PTClassificationDimensionSO extends EObject {

    String getId();

    void setId(String value);
}
