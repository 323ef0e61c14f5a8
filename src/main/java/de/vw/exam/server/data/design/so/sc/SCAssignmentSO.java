/*
 * Declares reading and writing both ends of an assignment, the interface id and the implementation
 * id, each kept as a separate string attribute.
 */
package de.vw.exam.server.data.design.so.sc;

import org.eclipse.emf.ecore.EObject;

/**
 * One assignment of a system configuration: the XML ids of an interface and of the implementation
 * class assigned to it.
 */
public interface SCAssignmentSO extends EObject {

    String getInterface();

    void setInterface(String value);

    String getImplementation();

    void setImplementation(String value);
}
