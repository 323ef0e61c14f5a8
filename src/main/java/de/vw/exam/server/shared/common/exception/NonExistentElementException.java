/*
 * Fault for requested elements that do not exist. The constructors cover one numeric id, one XML
 * id or a collection of ids, each with or without the kind or kinds that were searched.
 */
package de.vw.exam.server.shared.common.exception;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;

/**
 * One or more requested elements do not exist (or not with one of the requested kinds).
 */
public class NonExistentElementException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public NonExistentElementException(Long id) {
        super("Element " + id + " does not exist");
    }

    public NonExistentElementException(Collection<Long> ids) {
        super("Elements " + ids + " do not exist");
    }

    public NonExistentElementException(Long id, ElementKind elementKind) {
        super(elementKind + " " + id + " does not exist");
    }

    public NonExistentElementException(String xmlId, ElementKind elementKind) {
        super(elementKind + " " + xmlId + " does not exist");
    }

    public NonExistentElementException(Collection<Long> ids, ElementKind elementKind) {
        super(elementKind + " elements " + ids + " do not exist");
    }

    public NonExistentElementException(Collection<Long> ids, Collection<ElementKind> elementKinds) {
        // A null kind collection drops the kind clause, so ids [1, 2] give "Elements [1, 2] do not
        // exist". Otherwise " of kinds " and the collection's text follow the ids.
        super("Elements " + ids + (elementKinds == null ? "" : " of kinds " + elementKinds) + " do not exist");
    }
}
