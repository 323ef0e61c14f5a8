/*
 * Builds the error message for placing an element under a parent that does not accept its kind,
 * from whichever of parent name, parent kind and child kind is known. The second constructor takes
 * the parent's full name and hands it to the first.
 */
package de.vw.exam.server.common.exception;

import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.ServerFaultException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * An element of the child kind cannot be placed under a parent of the parent kind. Either kind
 * may be unknown (null).
 */
public class ParentKindMismatchException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    /**
     * Each missing piece is left out or replaced by a general phrase; e.g. parent "Pkg" with both
     * kinds null gives "The element cannot be placed under 'Pkg'".
     */
    public ParentKindMismatchException(String parent, ElementKind parentKind, ElementKind childKind) {
        super((childKind == null ? "The element" : "An element of kind " + childKind)
                + " cannot be placed under " + (parentKind == null ? "" : parentKind + " ")
                + (parent == null ? "this parent" : "'" + parent + "'"));
    }

    /**
     * parent must not be null, as its full name is read here.
     */
    public ParentKindMismatchException(IFullNameFetcher parent, ElementKind parentKind, ElementKind childKind) {
        this(parent.fullName(), parentKind, childKind);
    }
}
