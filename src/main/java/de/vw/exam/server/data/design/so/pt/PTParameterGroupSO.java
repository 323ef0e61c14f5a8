/*
 * Declares the id accessors of a parameter group that a parameter table contains.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * A parameter group (container) whose parameters the table uses: the XML id of the group.
 */
public interface PTParameterGroupSO extends EObject {

    String getId();

    void setId(String value);
}
