/*
 * Declares read-only access to an edge's source and target node; neither has a setter.
 */
package de.vw.exam.server.data.design.so.rd;

import org.eclipse.emf.ecore.EObject;

/**
 * An edge from the node that holds it to another node of the same diagram.
 */
public interface RDEdgeSO extends EObject {

    RDAbstractNodeSO getFromNode();

    RDNodeSO getToNode();
}
