/*
 * Makes an argument value in an operation call node editable by adding a setter.
 */
package de.vw.exam.server.data.design.so.ad;

import de.vw.exam.server.data.design.so.ArgumentValueSO;

/**
 * The value given to one argument in an operation call node.
 */
public interface ADArgumentValueSO extends ArgumentValueSO {

    void setValue(String value);
}
