/*
 * Declares a concrete node whose ref is read and written and whose incoming edges are only read.
 */
package de.vw.exam.server.data.design.so.rd;

import org.eclipse.emf.common.util.EList;

/**
 * A node that shows a model element (its XML id is the node's ref) and that edges can lead to.
 */
public interface RDNodeSO extends RDAbstractNodeSO {

    String getRef();

    void setRef(String value);

    EList<RDEdgeSO> getInEdges();
}
