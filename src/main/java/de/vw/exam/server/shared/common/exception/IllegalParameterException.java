/*
 * Fault naming the refused operation, the reason and, optionally, what was refused. The collection
 * and full-name constructors reduce their argument to text and delegate to the three-argument
 * form.
 */
package de.vw.exam.server.shared.common.exception;

import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Collection;

/**
 * The operation was refused because of the parameters it was given; the message says why, the
 * optional parameter names what was refused.
 */
public class IllegalParameterException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public IllegalParameterException(RejectedOperation operation, String message) {
        super(operation + " refused: " + message);
    }

    public IllegalParameterException(RejectedOperation operation, String message, String parameter) {
        // For example, CREATE, "name taken" and "x" give "CREATE refused: name taken (x)".
        super(operation + " refused: " + message + " (" + parameter + ")");
    }

    public IllegalParameterException(RejectedOperation operation, String message, Collection<String> parameters) {
        // Parameters are joined with a comma and a space, so ["a", "b"] ends the message with "(a,
        // b)".
        this(operation, message, String.join(", ", parameters));
    }

    public IllegalParameterException(RejectedOperation operation, String message, IFullNameFetcher fullName) {
        this(operation, message, fullName.fullName());
    }
}
