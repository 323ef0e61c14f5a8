/*
 * Fault for an internal server error, carrying an optional detail and cause.
 */
package de.vw.exam.server.shared.common.exception;

/**
 * An error inside the server that the caller cannot fix, with an optional detail (such as the
 * full name of the element concerned) and cause.
 */
public class ServerInternalErrorException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public ServerInternalErrorException(String message, String detail, Throwable cause) {
        // A null detail adds nothing, while "x" with the detail "A.B" gives "Internal error: x
        // (A.B)".
        super("Internal error: " + message + (detail == null ? "" : " (" + detail + ")"), cause);
    }
}
