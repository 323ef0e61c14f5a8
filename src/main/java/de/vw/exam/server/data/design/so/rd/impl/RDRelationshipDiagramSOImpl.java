/*
 * Implements the diagram by returning the "nodes" containment declared in RdMeta. A node added
 * there joins the tree that RDEdgeSOImpl and RDNodeSOImpl search from its root.
 */
package de.vw.exam.server.data.design.so.rd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.rd.RDNodeSO;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;

/**
 * Implementation of {@link RDRelationshipDiagramSO}.
 */
public class RDRelationshipDiagramSOImpl extends SOObjectImpl implements RDRelationshipDiagramSO {

    public RDRelationshipDiagramSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<RDNodeSO> getNodes() {
        return get("nodes");
    }
}
