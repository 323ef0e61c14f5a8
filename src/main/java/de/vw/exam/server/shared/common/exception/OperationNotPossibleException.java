/*
 * Fault for an operation blocked by the element's state. For example, RENAME, "A" and "locked"
 * give "RENAME of 'A' not possible: locked".
 */
package de.vw.exam.server.shared.common.exception;

/**
 * The operation cannot be done on the named element in its current state.
 */
public class OperationNotPossibleException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public OperationNotPossibleException(RejectedOperation operation, String name, String reason) {
        super(operation + " of '" + name + "' not possible: " + reason);
    }
}
