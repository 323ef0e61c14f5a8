/*
 * Pairs an argument's local id with its text value in a call; the value can only be read here, and
 * subtypes add a setter.
 */
package de.vw.exam.server.data.design.so;

import org.eclipse.emf.ecore.EObject;

/**
 * The value given to one argument of a called operation, in a sequence or activity diagram. The
 * argument is named by its local id within the operation; the value is a text that may hold
 * links.
 */
public interface ArgumentValueSO extends EObject {

    String getArgumentLocalId();

    String getValue();
}
