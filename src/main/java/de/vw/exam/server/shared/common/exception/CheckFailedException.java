/*
 * Fault raised when a consistency check fails. The message quotes the element's full name and
 * states the reason.
 */
package de.vw.exam.server.shared.common.exception;

/**
 * A consistency check of an element failed.
 */
public class CheckFailedException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public CheckFailedException(String fullName, String reason) {
        super("Check of '" + fullName + "' failed: " + reason);
    }
}
