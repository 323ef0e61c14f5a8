/*
 * Fault for an operation that is never allowed. The three constructors describe the subject as
 * given text, as every element of a kind, or as an element's quoted full name, and all share one
 * message format.
 */
package de.vw.exam.server.shared.common.exception;

import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * The operation is never allowed on the given element or element kind.
 */
public class IllegalOperationException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public IllegalOperationException(RejectedOperation operation, String subject) {
        super(message(operation, subject));
    }

    public IllegalOperationException(RejectedOperation operation, ElementKind elementKind) {
        super(message(operation, "elements of kind " + elementKind));
    }

    public IllegalOperationException(RejectedOperation operation, IFullNameFetcher fullName) {
        super(message(operation, "'" + fullName.fullName() + "'"));
    }

    private static String message(RejectedOperation operation, String subject) {
        // For example, DELETE with the subject "'A.B'" gives "Operation DELETE is not allowed for
        // 'A.B'".
        return "Operation " + operation + " is not allowed for " + subject;
    }
}
