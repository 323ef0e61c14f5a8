/*
 * Fault for elements whose kind is not among the expected ones. Both constructors build their
 * message through one helper, and the second passes the name collection in its string form.
 */
package de.vw.exam.server.shared.common.exception;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;

/**
 * Elements have a kind other than the expected ones. The found kind is null when the elements
 * have different kinds.
 */
public class ElementKindMismatchException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public ElementKindMismatchException(String fullName, ElementKind foundKind,
            Collection<ElementKind> expectedKinds) {
        super(message(fullName, foundKind, expectedKinds));
    }

    public ElementKindMismatchException(Collection<String> fullNames, ElementKind foundKind,
            Collection<ElementKind> expectedKinds) {
        super(message(String.valueOf(fullNames), foundKind, expectedKinds));
    }

    private static String message(String names, ElementKind foundKind, Collection<ElementKind> expectedKinds) {
        // A null found kind selects the plural wording for mixed kinds, so names a and b give "[a,
        // b] do not have one of the expected kinds " followed by the collection's text.
        return names + (foundKind == null ? " do not have" : " has kind " + foundKind + ", not")
                + " one of the expected kinds " + expectedKinds;
    }
}
