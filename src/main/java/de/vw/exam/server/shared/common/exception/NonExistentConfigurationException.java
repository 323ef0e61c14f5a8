/*
 * Fault for a version configuration id with no configuration behind it. A null id prints as
 * "null".
 */
package de.vw.exam.server.shared.common.exception;

/**
 * A requested version configuration does not exist.
 */
public class NonExistentConfigurationException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public NonExistentConfigurationException(Long configId) {
        super("Version configuration " + configId + " does not exist");
    }
}
