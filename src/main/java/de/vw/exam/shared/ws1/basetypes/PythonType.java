/*
 * Attaches to each specially treated type the short code that identifies it; the codes are
 * explicit, so reordering the constants changes no code.
 */
package de.vw.exam.shared.ws1.basetypes;

/**
 * Python types of arguments and parameters that the model treats in a special way. The value is
 * the code that the pyTypeImpl columns hold; other codes stand for types without special
 * treatment.
 */
public enum PythonType {
    /** A value of an enumeration, named by the argument's enumType; its default value names a literal. */
    ENUM(9),
    /** The id of a model element; it has no default value. */
    ID(10);

    private final short value;

    PythonType(int value) {
        // The int argument is narrowed to a short; codes such as 9 and 10 fit without change.
        this.value = (short) value;
    }

    /** @return the code the pyTypeImpl columns hold for the type */
    public short getValue() {
        return value;
    }
}
