/*
 * Holds only the root call; every other call is reached through that root's getCalled list.
 */
package de.vw.exam.server.data.design.so.cp;

import org.eclipse.emf.ecore.EObject;

/**
 * Content of a test composition: the tree of calls below its root call.
 */
public interface CPCompositionSO extends EObject {

    CPCallSO getRoot();

    void setRoot(CPCallSO value);
}
