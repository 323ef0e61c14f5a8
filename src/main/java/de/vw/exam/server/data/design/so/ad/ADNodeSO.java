/*
 * Adds incoming edges; only this kind of node can be an edge's target.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.common.util.EList;

/**
 * A node that edges can lead to.
 */
public interface ADNodeSO extends ADAbstractNodeSO {

    EList<ADEdgeSO> getInEdges();
}
