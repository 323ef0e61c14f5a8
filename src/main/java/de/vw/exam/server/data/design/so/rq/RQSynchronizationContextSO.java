/*
 * Declares reading and writing the reference to a synchronization configuration, stored as one
 * string attribute.
 */
package de.vw.exam.server.data.design.so.rq;

import org.eclipse.emf.ecore.EObject;

/**
 * The synchronization context of a package: the XML id of its synchronization configuration; an
 * empty text means none.
 */
public interface RQSynchronizationContextSO extends EObject {

    String getSyncConfigRef();

    void setSyncConfigRef(String value);
}
