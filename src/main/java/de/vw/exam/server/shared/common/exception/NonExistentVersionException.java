/*
 * Fault for elements without a visible version. It takes one id, or a collection printed in its
 * own string form such as "[1, 2]".
 */
package de.vw.exam.server.shared.common.exception;

import java.util.Collection;

/**
 * An element has no version visible to the caller.
 */
public class NonExistentVersionException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public NonExistentVersionException(Long elementId) {
        super("No version of element " + elementId + " exists");
    }

    public NonExistentVersionException(Collection<Long> elementIds) {
        super("No version of elements " + elementIds + " exists");
    }
}
