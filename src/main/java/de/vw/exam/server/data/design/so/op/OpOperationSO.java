/*
 * An operation holds its argument list and hands out local ids for new arguments, and these ids
 * keep rising even after arguments are removed.
 */
package de.vw.exam.server.data.design.so.op;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The serialized object of an operation: its arguments.
 */
public interface OpOperationSO extends EObject {

    EList<OpArgumentSO> getArgs();

    /** @return a local id for a new argument that no argument of the operation had before */
    String createNextLocalId();
}
