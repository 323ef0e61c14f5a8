/*
 * Fault raised when the database schema has a version this server does not support. The message
 * quotes both the found version and the expected one.
 */
package de.vw.exam.server.shared.common.exception;

/**
 * The database schema has a version that this server does not support.
 */
public class IncompatibleSchemaVersionException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public IncompatibleSchemaVersionException(String foundVersion, String expectedVersion) {
        super("Incompatible database schema version '" + foundVersion + "', expected '" + expectedVersion + "'");
    }
}
