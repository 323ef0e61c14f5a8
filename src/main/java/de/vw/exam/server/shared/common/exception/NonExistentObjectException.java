/*
 * Fault for a missing object that is not a model element. The caller names the kind, so kind "X"
 * and id "7" give "X 7 does not exist".
 */
package de.vw.exam.server.shared.common.exception;

/**
 * A requested object that is not a model element, such as a branch, does not exist.
 */
public class NonExistentObjectException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public NonExistentObjectException(String id, String objectKind) {
        super(objectKind + " " + id + " does not exist");
    }
}
