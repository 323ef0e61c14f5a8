/*
 * Checked exception whose message is the wrapped runtime exception's toString and whose cause is
 * that same exception. A null cause throws NullPointerException.
 */
package de.vw.exam.server.shared.common.exception;

/**
 * A checked wrapper that carries a runtime exception to the caller of a bean unchanged, instead
 * of the container's own wrapping.
 */
public class RuntimeExceptionWrapperException extends Exception {
    private static final long serialVersionUID = 1L;

    public RuntimeExceptionWrapperException(RuntimeException cause) {
        super(cause.toString(), cause);
    }
}
