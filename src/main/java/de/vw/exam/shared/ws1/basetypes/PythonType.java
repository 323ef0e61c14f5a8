package de.vw.exam.shared.ws1.basetypes;

/**
 * Python types of arguments and parameters that the model treats in a special way.
 */
public enum PythonType {
    /** A value of an enumeration, named by the argument's enumType. */
    ENUM,
    /** The id of a model element. */
    ID
}
