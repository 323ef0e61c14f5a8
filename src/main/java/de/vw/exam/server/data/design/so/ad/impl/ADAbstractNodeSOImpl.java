/*
 * Base for start nodes and all other nodes, reading the local id and outgoing edges inherited from
 * the abstract node class.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADAbstractNodeSO;
import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.common.SOObjectImpl;

/**
 * Implementation of {@link ADAbstractNodeSO}.
 */
public abstract class ADAbstractNodeSOImpl extends SOObjectImpl implements ADAbstractNodeSO {

    protected ADAbstractNodeSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getLocalId() {
        return get("localId");
    }

    /**
     * Live containment list: an edge added here gets this node as its container, which
     * ADEdgeSOImpl.getFromNode reports as the source.
     */
    @Override
    public EList<ADEdgeSO> getOutEdges() {
        return get("outEdges");
    }
}
