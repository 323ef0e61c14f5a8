/*
 * Two plain constants, PYTHON and SD, with no codes or lookup methods.
 */
package de.vw.exam.shared.ws1.basetypes;

/**
 * How an operation is implemented, as a conversion of operations asks for it: a Python body or a
 * sequence diagram.
 */
public enum ImplementationType {
    PYTHON, SD
}
