/*
 * Fault for an element that another user changed since the caller read it. The message quotes the
 * element's full name.
 */
package de.vw.exam.server.shared.common.exception;

/**
 * An element was changed by someone else since the caller read it.
 */
public class OptimisticLockingException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public OptimisticLockingException(String fullName) {
        super("'" + fullName + "' was modified meanwhile by another user");
    }
}
