/*
 * An unchecked exception that ends a canceled job. As an application exception with rollback, it
 * reaches the caller unwrapped and rolls back the transaction.
 */
package de.vw.exam.server.shared.common;

import javax.ejb.ApplicationException;

/**
 * A job stopped because its progress monitor was canceled. What the job changed is rolled back.
 */
@ApplicationException(rollback = true)
public class JobCanceledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JobCanceledException(String job) {
        super("Job canceled: " + job);
    }
}
