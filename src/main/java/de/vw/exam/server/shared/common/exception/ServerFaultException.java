/*
 * Abstract unchecked base of the server faults. Being marked @ApplicationException with rollback
 * means the EJB container hands these faults to the caller unwrapped and rolls back the
 * transaction. Subclasses only supply a message and, optionally, a cause.
 */
package de.vw.exam.server.shared.common.exception;

import javax.ejb.ApplicationException;

/**
 * Base of the faults the server reports to its callers. They reach the caller as thrown, and the
 * container transaction is rolled back.
 */
@ApplicationException(rollback = true)
public abstract class ServerFaultException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    protected ServerFaultException(String message) {
        super(message);
    }

    protected ServerFaultException(String message, Throwable cause) {
        super(message, cause);
    }
}
