/*
 * Declares the diagram's node list, the one containment that holds nodes and, through them, edges.
 */
package de.vw.exam.server.data.design.so.rd;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A relationship diagram: its nodes, each with the edges that leave it.
 */
public interface RDRelationshipDiagramSO extends EObject {

    EList<RDNodeSO> getNodes();
}
