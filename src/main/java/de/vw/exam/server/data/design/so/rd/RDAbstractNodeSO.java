/*
 * Declares the shared part of diagram nodes: a local id and an owned list of outgoing edges.
 */
package de.vw.exam.server.data.design.so.rd;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A node of a relationship diagram: the edges leaving it belong to it.
 */
public interface RDAbstractNodeSO extends EObject {

    String getLocalId();

    EList<RDEdgeSO> getOutEdges();
}
