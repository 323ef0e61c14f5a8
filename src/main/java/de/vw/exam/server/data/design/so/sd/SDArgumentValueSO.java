/*
 * Adds a setter for the argument's value to the ArgumentValueSO view used by sequence diagram
 * calls.
 */
package de.vw.exam.server.data.design.so.sd;

import de.vw.exam.server.data.design.so.ArgumentValueSO;

/**
 * The value given to one argument in an operation call of a sequence diagram.
 */
public interface SDArgumentValueSO extends ArgumentValueSO {

    void setValue(String value);
}
