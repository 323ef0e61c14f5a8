/*
 * An argument is identified inside its operation by a string local id, which IdUtilSO joins to the
 * operation's XML id to address it. The remaining fields describe the argument: name, text,
 * PythonType, enum type name, a default literal and a default value, mechanism and a deprecated
 * flag.
 */
package de.vw.exam.server.data.design.so.op;

import org.eclipse.emf.ecore.EObject;

import de.vw.exam.shared.ws1.basetypes.PythonType;

/**
 * One argument of an operation: its local id within the operation, name, type, default and
 * documentation.
 */
public interface OpArgumentSO extends EObject {

    String getLocalId();

    void setLocalId(String value);

    String getName();

    void setName(String value);

    String getDescription();

    void setDescription(String value);

    PythonType getPyType();

    void setPyType(PythonType value);

    String getEnumType();

    void setEnumType(String value);

    String getDefaultLiteral();

    void setDefaultLiteral(String value);

    String getDefaultValue();

    void setDefaultValue(String value);

    String getMechanism();

    void setMechanism(String value);

    boolean isDeprecated();

    void setDeprecated(boolean value);
}
